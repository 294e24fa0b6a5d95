package com.zhima.rrzb.server;

/**
 * One area of the backend stand-in: its state (seeded from its own file under
 * stubs/test/resources/server/) and its endpoints. Every class of this package that implements it
 * is installed when the server starts; it needs a public no-argument constructor.
 */
public interface ServerArea {
    /** Loads the seed ({@link AppServer#seed}) and adds the routes ({@link AppServer#route}). */
    void install(AppServer server) throws Exception;
}
