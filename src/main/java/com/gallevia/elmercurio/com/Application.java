/*
 * Application subclass that adds nothing to default startup.
 */
package com.gallevia.elmercurio.com;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {

        super.onCreate();
    }
}
