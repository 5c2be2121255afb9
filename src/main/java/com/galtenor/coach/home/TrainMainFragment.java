package com.galtenor.coach.home;

import com.galtenor.coach.base.BaseFragment;

/**
 * The home tab as MainActivity sees it: the CONS_BR_REFRESH_APPOINT_MY broadcast reloads "my
 * appointments" through it.
 */
public abstract class TrainMainFragment extends BaseFragment {

	/** Reloads the appointments that the home tab shows. */
	public abstract void refreshAppointMyFragment();
}
