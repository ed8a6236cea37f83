// Stand-in for Minecraft's command manager: the server's dispatcher, with a plain vanilla give command.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // give <player> <item...>: the rest of the line names the item, count and data
        ArgumentType<String> rest = reader -> {
            String text = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return text;
        };
        dispatcher.register(literal("give").requires(source -> source.hasPermission(2))
                .then(argument("targets", EntityArgument.player())
                        .then(argument("item", rest).executes(context -> {
                            ServerPlayer target = EntityArgument.getPlayer(context, "targets");
                            String item = context.getArgument("item", String.class);
                            context.getSource().sendSuccess(() -> Component.literal("Gave " + item + " to " + target.getName().getString()), true);
                            return 1;
                        }))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs one command line; a syntax error, or an exception the command throws, goes back to the
     * source as a failure.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(dispatcher.parse(new StringReader(command), source));
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("The command failed: " + e));
        }
    }
}
