/*
 * Formats how long ago a moment was, using localized suffix strings from the Context passed to the
 * constructor. Under a minute it shows seconds, under an hour minutes, under a day hours, and
 * otherwise month-day and time.
 */
package com.syberia.util;

import android.content.Context;
import android.util.Log;

import com.syberia.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public Context mContext;

	public TimeUtil(Context context) {
		mContext = context;
	}

	/**
	 * 获取时间间隔的文字描述：
	 * 1.与当前时间相差不足1分钟：n 秒前；
	 * 2.相差不足60分钟：n 分钟前；
	 * 3.相差不足24小时：n 小时前；
	 * 4.其他：MM-dd HH:mm
	 * @param openTime 指定日期
	 * @return 时间描述
	 */
	public String getTimeStr(Date openTime) {
		String dateString = null;
		Date currentTime = new Date();
		long timeDiffer = currentTime.getTime() - openTime.getTime();
		currentTime.setHours(23);
		currentTime.setMinutes(59);
		currentTime.setSeconds(59);
		// Integer division by a day's milliseconds is zero when the difference is under 24 hours.
		// For example, 90,000 ms gives 0, so the relative branch runs and yields 1 plus the minute
		// suffix.
		boolean isToday = timeDiffer / (1000 * 60 * 60 * 24) == 0 ? true : false;

		if (isToday) {
			if (timeDiffer < 1000 * 60)
				dateString = ((long) timeDiffer / 1000) + mContext.getText(R.string.second_passed).toString();
			else if (timeDiffer < 1000 * 60 * 60) {
				dateString = (timeDiffer / (1000 * 60)) + mContext.getText(R.string.minute_passed).toString();
			} else
				dateString = (timeDiffer / (1000 * 60 * 60)) + mContext.getText(R.string.hour_passed).toString();
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm",Locale.ENGLISH);
			dateString = dateFormat.format(openTime);
		}
		return dateString;
	}
	/**
	 * 获取时间间隔的文字描述，参见 getTimeStr(Date)
	 * @param openTime 指定日期（毫秒）
	 * @return 时间描述
	 */
	public String getTimeStr(long openTime) {
		return getTimeStr(new Date(openTime));
	}

	void log(String msg) {
		Log.i("report", "TimeCalculator--" + msg);
	}
}
