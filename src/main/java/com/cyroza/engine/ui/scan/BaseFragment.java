/*
 * Abstract support-library fragment base that the scan fragments extend.
 */
package com.cyroza.engine.ui.scan;

public abstract class BaseFragment extends android.support.v4.app.Fragment {
	
}
