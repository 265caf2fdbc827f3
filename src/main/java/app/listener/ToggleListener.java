package app.listener;

/**
 * Single callback reporting the new on or off state of a switch.
 */
public interface ToggleListener {
	/**
	 * 开关事件触发
	 * 
	 * @param isOn
	 *            开关
	 */
	public void onToggle(boolean isOn);
}
