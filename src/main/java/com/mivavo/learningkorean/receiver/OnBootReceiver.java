/*
 * Re-arms the daily learning alarm, using Def.NUM_DAY_ALARM_LEARN_DAILY, and the favourite-word
 * alarm on every broadcast, without checking the intent's action.
 */
package com.mivavo.learningkorean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;

public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Util.setAlarmLearnDaily(context, Def.NUM_DAY_ALARM_LEARN_DAILY);
		Util.setAlarmLearnWordFav(context);
	}

}
