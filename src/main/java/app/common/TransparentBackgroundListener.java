/*
 * Forwards the transparentBackground option to an OptionsSink as a boolean: only the exact string
 * "1" gives true, and a missing key or any other value gives false.
 */
package app.common;

import java.util.Map;

public class TransparentBackgroundListener implements OptionsListener {

	private final OptionsSink options;

	public TransparentBackgroundListener(OptionsSink options) {
		this.options = options;
	}

	@Override
	public void onOptions(RequestInfo request, Map<String, String> data) {
		boolean value = "1".equals(data.get("transparentBackground"));
		options.setTransparentBackground(value);
	}

}
