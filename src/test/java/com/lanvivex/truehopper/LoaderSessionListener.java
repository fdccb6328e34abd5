package com.lanvivex.truehopper;

import host.Loader;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Boots the stand-in loader before JUnit loads any test class, so game classes load mixed. */
public class LoaderSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Loader.boot();
        } catch (Exception e) {
            throw new IllegalStateException("the loader did not boot", e);
        }
    }
}
