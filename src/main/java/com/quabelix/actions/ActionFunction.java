package com.quabelix.actions;

/**
 * The work of a QuickAction.
 */
@FunctionalInterface
public interface ActionFunction {

    /** @return whether the work was done */
    boolean run() throws Exception;
}
