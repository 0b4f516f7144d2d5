package com.qo.logger;

/**
 * A log named after the class that owns it.
 */
public class Logger {

    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(Class owner) {
        return new Logger(owner.getSimpleName());
    }
}
