package com.apple.eawt;

import java.awt.Image;
import java.awt.Taskbar;

/**
 * Stand-in for the macOS-only com.apple.eawt.Application: it exists only on Apple's JDKs. It hands the
 * Dock icon to java.awt.Taskbar where the platform offers one, and does nothing elsewhere.
 */
public class Application {
	private static final Application application = new Application();

	public static Application getApplication() {
		return application;
	}

	public void setDockIconImage(Image image) {
		if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
			Taskbar.getTaskbar().setIconImage(image);
		}
	}
}
