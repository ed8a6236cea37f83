/*
 * Keeps one player's Unown progress as two string sets, captured forms and completed milestones,
 * which callers read, replace or extend.
 */
package me.spin.pixelloot.util;

import java.util.HashSet;
import java.util.Set;

public class PlayerUnownData {
    private Set<String> capturedUnowns = new HashSet<>();
    private Set<String> completedMilestones = new HashSet<>();
    // Getters and Setters
    public Set<String> getCapturedUnowns() { return capturedUnowns; }
    public void setCapturedUnowns(Set<String> capturedUnowns) { this.capturedUnowns = capturedUnowns; }
    public Set<String> getCompletedMilestones() { return completedMilestones; }
    public void setCompletedMilestones(Set<String> completedMilestones) { this.completedMilestones = completedMilestones; }
    // Methods to add data
    public void addCapturedUnown(String unownForm) { this.capturedUnowns.add(unownForm); }
    public void addCompletedMilestone(String milestone) { this.completedMilestones.add(milestone); }
}
