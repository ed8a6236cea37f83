// Stand-in for Mojang's Brigadier: the checked exception for bad command input, written for this project's callers.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
