package com.qualerel.freelang.evenbus;

/**
 * Event used to show actualized information about new dictionary installation
 */
public class EventBusShowInstallingDictionaryDialog {

	private boolean visibility;

	private boolean succes;

	/**
	 * Constructor 
	 * @param visibility - if is set to false then hide dialog
	 * @param succes - whether the installation succeeded
	 */
	public EventBusShowInstallingDictionaryDialog(boolean visibility, boolean succes) {
		// The two flags are independent, so success is carried even when visibility is false; both
		// stay changeable through their setters.
		this.visibility = visibility;
		this.succes = succes;
	}

	public boolean isVisibility() {
		return visibility;
	}

	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}

	/**
	 * Description: information about last tried downloading.
	 * 
	 * @return boolean
	 */
	public boolean isSucces() {
		return succes;
	}

	public void setSucces(boolean succes) {
		this.succes = succes;
	}

}
