/*
 * Detects Android by the runtime name property, checked once per instance and cached.
 */
package app.util;

public class AndroidRuntimeDetector {
	private Boolean androidRuntime;
	
	public AndroidRuntimeDetector() {
		androidRuntime = null;
	}
	
	public boolean isAndroidRuntime() { 
		if (androidRuntime == null) {
			String runtimeName = System.getProperty("java.runtime.name");
			// A missing property counts as not Android.
			androidRuntime = runtimeName != null && runtimeName.startsWith("Android Runtime");
		}	
		return androidRuntime;
	} 
}
