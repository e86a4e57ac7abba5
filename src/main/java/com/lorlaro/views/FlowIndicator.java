/*
 * Contract for an indicator that is bound to a ViewFlow and receives its switch and scroll events.
 */
package com.lorlaro.views;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
