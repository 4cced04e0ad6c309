/*
 * Turns an age in seconds into a relative-time label in whole minutes, hours, days, 720-hour
 * months or 8640-hour years; under 180 seconds gives the just-now text.
 */
package com.dorlevia.utils;

public class TimeUtil {
	public static  String getTimeDesc(int secs){
		String text = null;
		
		int minu = secs/60;

		if(minu <= 2){
			text = "刚刚";
		}else if(secs < 3600){
			text = minu+"分钟前";
		}else{
			int hours = secs/3600;
			if(hours < 24){
				text = hours+"小时前";
			}else if(hours < 720){
				text = hours/24+"天前";
			}else if(hours < 8640){
				text = hours/720+"个月前";
			}else{
				text = hours/8640+"年前";
			}
		}
		
		return text;
	}
}
