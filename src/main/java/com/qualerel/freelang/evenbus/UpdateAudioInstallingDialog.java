package com.qualerel.freelang.evenbus;

/*
 * Event used to update progress and maximum of the audio installing dialog 
 */
public class UpdateAudioInstallingDialog {

	private int progres;
	private int max;

	/**
	 * Neither value is checked: a zero max or progress above max passes through unchanged.
	 */
	public UpdateAudioInstallingDialog(int progress, int max) {
		this.progres = progress;
		this.max = max;
	}

	public int getProgres() {
		return progres;
	}

	public void setProgres(int progres) {
		this.progres = progres;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
