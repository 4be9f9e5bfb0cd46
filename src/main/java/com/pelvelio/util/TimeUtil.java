/*
 * Date and time helpers built on java.sql.Timestamp and Calendar, mostly on the deprecated Date
 * getters, so every result follows the default time zone. calculateTime shifts a time by
 * fixed-length weeks, days or seconds, and getNextWeekDay, getStrTime and getWeekOfYear are built
 * on it. Other methods map a clock time to a slot index within the day, with 30- or 15-minute
 * slots chosen by ConfInfo.minGranularity. The static dayBegin and dayEnd fields set by initTime
 * are state shared by getTimeIndex and getMaxMinTime, so initTime must run first for their
 * clamping to apply. Several methods change the Timestamp objects passed in rather than returning
 * new ones.
 */
package com.pelvelio.util;

import com.pelvelio.base.Interface.BaseInterface;
import com.pelvelio.db.ConfInfo;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeUtil {

	/**
	 * Prints helper results for fixed dates; output depends on ConfInfo.minGranularity and on
	 * whatever dayBegin and dayEnd hold at the time.
	 */
	public static void main(String[] args) {
		System.out.println("-----test------"+"ZS_AGENT_SORT_BY_THREAD_INFO1001201009".substring("ZS_AGENT_SORT_BY_THREAD_INFO".length()));
		Timestamp minTime=new Timestamp((long)0);
		Timestamp maxTime=new Timestamp((long)0);
		Timestamp dayBegin=null;
		int minIndex=-1;
		int maxIndex=-1;
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ConcurrentHashMap map=new ConcurrentHashMap();
		try {
			dayBegin=new Timestamp(sf.parse("2010-12-26 00:00:00").getTime());
			Timestamp tmpDayBegin = new Timestamp(dayBegin.getTime());
			Timestamp tmpDayEnd = new Timestamp(dayBegin.getTime());
			int tmpMinIndex=0;
			tmpMinIndex=Integer.parseInt("2");
			tmpMinIndex=2*tmpMinIndex+(Integer.parseInt("0")>0?1:0);
			TimeUtil.getIndexTime(tmpDayBegin,tmpDayEnd,tmpMinIndex);
			System.out.println("1111111-----"+dayBegin.getTime()+"-----"+dayBegin.getDay()+"------"+tmpDayBegin+"-------"+tmpDayEnd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			System.out.println("---------"+TimeUtil.getWeekOfYear(dayBegin));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(dayBegin.getTime());
		System.out.println(calendar.get(Calendar.WEEK_OF_YEAR)+"wwwww");
		try {
			System.out.println(""+new Timestamp(sf.parse("2010-03-06 23:00:00").getTime()).getDay());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Timestamp time2=null;
		Timestamp time1=null;
		String str_tmpBegin="2010-04-05 00:00:00";
		String str_tmpEnd="2010-04-18 23:30:00";
		String str_time2="2010-03-22 00:00:00";
		try {
			time2=new Timestamp(sf.parse(str_time2).getTime());
			time1=new Timestamp(sf.parse(str_tmpEnd).getTime());
			time1=new Timestamp(sf.parse(str_tmpBegin).getTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Timestamp hBegin=null;
		Timestamp hEnd=null;
		try {
			hBegin=TimeUtil.calculateTime(time1,BaseInterface.GRANULARITY_WEEK, BaseInterface.CALCULATE_SUB, 13);
			hBegin=TimeUtil.calculateTime(hBegin,BaseInterface.GRANULARITY_DATE, BaseInterface.CALCULATE_SUB, 1);
			hEnd=TimeUtil.calculateTime(time1,BaseInterface.GRANULARITY_DATE, BaseInterface.CALCULATE_SUB, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		hBegin.setHours(0);
		hBegin.setMinutes(0);
		hEnd.setHours(23);
		hEnd.setMinutes(30);
		try {
			hBegin=TimeUtil.calculateTime(hBegin,BaseInterface.GRANULARITY_WEEK, BaseInterface.CALCULATE_ADD, 1);
			hEnd=TimeUtil.calculateTime(hEnd,BaseInterface.GRANULARITY_WEEK, BaseInterface.CALCULATE_ADD, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(hBegin+"-----hBegin----------"+hEnd+"----------"+(time1.getTime()-time2.getTime()));
		System.out.println("604800000------------1209600000");
		System.out.println(new Timestamp(hEnd.getTime()-7*24*60*60*1000));
		System.out.println(new Timestamp(hEnd.getTime()-7*24*60*60*1000*2));
		
		try {
			map.put(new Integer(100), new Timestamp(sf.parse("2010-06-30 10:20:10").getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println(minIndex+"----"+minTime+"----"+maxTime+"-------"+maxIndex+"----------"+TimeUtil.getTimeIndexC((Timestamp)map.get(new Integer(100)),BaseInterface.GRANULARITY_SECOND));
		// Both bounds start at the epoch, so getYear() is below 100 and the first map entry sets
		// both.
		TimeUtil.getMaxMinTime(minTime,maxTime,map);
		int minIndex1=TimeUtil.getTimeIndex(minTime);
		int maxIndex1=TimeUtil.getTimeIndex(maxTime);
		System.out.print(minIndex1+"----"+minTime+"----"+maxTime+"-------"+maxIndex1+"----------"+TimeUtil.getTimeIndexC((Timestamp)map.get(new Integer(100)),BaseInterface.GRANULARITY_SECOND));
	}
	
	public static final String  zeroTime="1970-01-01 00:00:00";
	/**
	 * True when the day in the default zone is the last day of its month, for example 28 February
	 * 2011. Zero or negative input returns false.
	 */
	public static boolean isMonthMaximumDay(long timestamp){
		if(timestamp<=0)
			return false;
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH)==calendar.get(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		return false;
	}
	
	
	public static void getMaxGranularity(Timestamp time,int compressStyle_TIME){
	}
	
	/**
	 * Shifts the time by a number of weeks (4), days (5) or seconds (10).
	 * type 1 adds, type 2 subtracts; anything else returns the time unchanged.
	 */
	public static Timestamp calculateTime(Timestamp time,int compressStyle_TIME,int type,long number)throws Exception{
		// A null time gives null. An unknown granularity or type gives back the same instance, not
		// a copy.
		if(time==null)	return time;
		switch(compressStyle_TIME){
			case(BaseInterface.GRANULARITY_WEEK):{
				if(type==BaseInterface.CALCULATE_ADD){
					// Weeks and days are fixed multiples of 86,400,000 ms rather than calendar
					// days, so across a daylight-saving change the clock time moves by the offset.
					return new Timestamp(time.getTime()+number*7*86400000L);
				}else if(type==BaseInterface.CALCULATE_SUB){
					return new Timestamp(time.getTime()-number*7*86400000L);
				}
				break;
			}
			case(BaseInterface.GRANULARITY_DATE):{
				if(type==BaseInterface.CALCULATE_ADD){
					return new Timestamp(time.getTime()+number*86400000L);
				}else if(type==BaseInterface.CALCULATE_SUB){
					return new Timestamp(time.getTime()-number*86400000L);
				}
				break;
			}
			case(BaseInterface.GRANULARITY_SECOND):{
				if(type==BaseInterface.CALCULATE_ADD){
					return new Timestamp(time.getTime()+number*1000);
				}else if(type==BaseInterface.CALCULATE_SUB){
					return new Timestamp(time.getTime()-number*1000);
				}
				break;
			}
		}
		return time;
	}
	
	/**
	 * get remaining seconds until the next half hour (or quarter hour) slot
	 * @param time
	 */
	public static int getSecondToNextPos(Timestamp time){
		// The slot is 15 minutes for quarter-hour granularity and 30 minutes for any other.
		int scope=ConfInfo.minGranularity==BaseInterface.GRANULARITY_QUARTER?15:30;//15Minute or 30Minute
		int currMinute=time.getMinutes();
		int currSeconds=time.getSeconds();
		// Subtracts the seconds elapsed in the hour from the end of the current slot. At 10:47:20
		// with 30-minute slots this gives 2*1800 - 2840 = 760. At exactly 10:30:00 it gives a full
		// 1800, not 0.
		currMinute=(currMinute/scope+1)*scope*60 - (currMinute*60+currSeconds);
		return currMinute;
	}
	
	/**
	 * Copies the time rather than keeping the caller's object, and sets dayEnd exactly 24 hours
	 * later.
	 */
	public static void initTime(Timestamp time){
		dayBegin=new Timestamp(time.getTime());
		dayEnd=new Timestamp(dayBegin.getTime()+86400000L);
	}
	public static Timestamp dayBegin=null;
	public static Timestamp dayEnd=null;
	
	/**
	 * Starts from the day after time, so it never returns the same day. weekday uses getDay
	 * numbering, where 0 is Sunday.
	 */
	public static Timestamp getNextWeekDay(int weekday,Timestamp time)throws Exception{
		if(time==null)	return null;
		Timestamp resTime=calculateTime(new Timestamp(time.getTime()),BaseInterface.GRANULARITY_DATE,BaseInterface.CALCULATE_ADD,1);
		int weekDayCount=1;
		while(resTime.getDay()!=weekday){
			resTime=calculateTime(resTime,BaseInterface.GRANULARITY_DATE,BaseInterface.CALCULATE_ADD,1);
			// A weekday from 0 to 6 is found within six extra steps. Any other value reaches the
			// count of 7 and returns null.
			if(weekDayCount++>6)
				return null;
		}
		return resTime;
	}
	
	public static boolean diffTimeCompareTo(Object time1,Object time2){//true if time1's time of day is after time2's
		if(time1==null) return false;
		else if(time2==null) return true;
		// Only the hour, minute and second are compared, and the date is ignored. Equal times give
		// false, as does any pair other than one Timestamp with one Time.
		if(time1 instanceof Timestamp&&time2 instanceof Time){
			Timestamp time_1=(Timestamp)time1;
			Time time_2=(Time)time2;//hours minutes seconds
			if(time_1.getHours()!=time_2.getHours()){
				return time_1.getHours()>time_2.getHours();
			}else if(time_1.getMinutes()!=time_2.getMinutes()){
				return time_1.getMinutes()>time_2.getMinutes();
			}else if(time_1.getSeconds()>time_2.getSeconds()){
				return true;
			}else
				return false;
		}else if(time1 instanceof Time&&time2 instanceof Timestamp){
			Time time_1=(Time)time1;//hours minutes seconds
			Timestamp time_2=(Timestamp)time2;
			if(time_1.getHours()!=time_2.getHours()){
				return time_1.getHours()>time_2.getHours();
			}else if(time_1.getMinutes()!=time_2.getMinutes()){
				return time_1.getMinutes()>time_2.getMinutes();
			}else if(time_1.getSeconds()>time_2.getSeconds()){
				return true;
			}else
				return false;
		}else{
			return false;
		}
	}
	
	/**
	 * Moves begin and end in place, from the start of the day to the bounds of slot num. For
	 * example, with 30-minute slots and num 5, begin moves forward 9,000,000 ms to 02:30 and end
	 * moves 10,800,000 ms to 03:00. Both must hold the day start on entry.
	 */
	public static void getIndexTime(Timestamp begin,Timestamp end,int num){
		long compressTime=1800000L;
		int maxPos=ConfInfo.minGranularity==BaseInterface.GRANULARITY_HALF_HOUR?47:95;
		if(ConfInfo.minGranularity==BaseInterface.GRANULARITY_QUARTER){
			compressTime=900000L;
		}
		// An out-of-range slot or a null argument leaves both timestamps unchanged.
		if(num<0||num>maxPos||begin==null||end==null){
			return;
		}
		begin.setTime(begin.getTime()+num*compressTime);
		end.setTime(end.getTime()+num*compressTime+compressTime);
	}
	/**
	 * Returns the slot of the day for the clock time. For example, 13:47 is slot 27 with 30-minute
	 * slots and slot 55 with 15-minute slots. Times before dayBegin map to 0, and times at or
	 * after dayEnd map to the last slot.
	 */
	public static int getTimeIndex(Timestamp time){
		if(time==null)	return -1;
		//15M:Index表和timeMinIndex,timeMinIndex/4，min*4/60，min/15
		//30M:Index表和timeMinIndex,timeMinIndex/2,min*2/60,min>=30?index=1
		if(dayBegin!=null&&time.before(dayBegin)){
			return 0;
		}else if(dayEnd!=null&&!time.before(dayEnd)){
			if(ConfInfo.minGranularity==BaseInterface.GRANULARITY_HALF_HOUR){
				return 47;
			}else 	if(ConfInfo.minGranularity==BaseInterface.GRANULARITY_QUARTER){
				return 95;
			}
		}else{
			if(ConfInfo.minGranularity==BaseInterface.GRANULARITY_HALF_HOUR){
				return time.getHours()*2+(time.getMinutes()>=30?1:0);
			}else 	if(ConfInfo.minGranularity==BaseInterface.GRANULARITY_QUARTER){
				return time.getHours()*4+time.getMinutes()/15;
			}
		}
		// Reached when minGranularity is neither half hour nor quarter hour.
		return -1;
	}
	/**
	 * Same mapping as getTimeIndex, but it takes the granularity as an argument and does not clamp
	 * to the day bounds. Seconds style gives seconds since midnight, so 10:20:10 gives 37210.
	 */
	public static int getTimeIndexC(Timestamp time,int style){
		if(time==null)	return -1;
		//15M:Index表和timeMinIndex,timeMinIndex/4，min*4/60，min/15
		//30M:Index表和timeMinIndex,timeMinIndex/2,min*2/60,min>=30?index=1
		if(style==BaseInterface.GRANULARITY_HALF_HOUR){
			return time.getHours()*2+(time.getMinutes()>=30?1:0);
		}else 	if(style==BaseInterface.GRANULARITY_QUARTER){
			return time.getHours()*4+time.getMinutes()/15;
		}else 	if(style==BaseInterface.GRANULARITY_SECOND){
			return time.getHours()*3600+time.getMinutes()*60+time.getSeconds();
		}
		return -1;
	}
	/**
	 * Widens the two bounds in place, so they cover every non-null Timestamp value in a
	 * ConcurrentHashMap. Any other object type is ignored.
	 */
	public static void getMaxMinTime(Timestamp minTime2, Timestamp maxTime2,Object object) {
		if(object==null)	return ;
		long maxTime,minTime;
		if(object instanceof ConcurrentHashMap){
			for(Map.Entry<Integer, Timestamp> entry:((ConcurrentHashMap<Integer, Timestamp>) object).entrySet()){
				Timestamp time=entry.getValue();
				if(time==null){
					continue;
				}else if(dayBegin!=null&&time.getDate()>dayBegin.getDate()){//entries after the current day are clamped to dayEnd
					// Changes the Timestamp stored in the map itself, not a copy. Only the day of
					// the month is compared with dayBegin.
					time.setTime(dayEnd.getTime());
				}
				// getYear counts from 1900: a stamp before 2000 is unset and takes the entry
				minTime=minTime2.getYear()<100?time.getTime():(minTime2.after(time)?time.getTime():minTime2.getTime());
				maxTime=maxTime2.getYear()<100?time.getTime():(maxTime2.before(time)?time.getTime():maxTime2.getTime());
				
				minTime2.setTime(minTime);
				maxTime2.setTime(maxTime);
			}
		}
	}
	
	/**
	 * Returns a copy of the time with minutes and seconds set to 00.
	 * @param time
	 * @return
	 */
	public static Timestamp getScopeTime(Timestamp time){
		Timestamp resT=new Timestamp(time.getTime());
			if(resT.getMinutes()>=0){
				resT.setMinutes(0);
			}else if(resT.getMinutes()>=30){
				resT.setMinutes(30);
			}
		resT.setSeconds(0);
		return resT;
	}
	
	/**
	 * The four colon-separated fields are the calculateTime type, the day count, the hour and the
	 * minute. For example, "1:2:08:30" gives two days after currTime at 08:30:00.
	 */
	public static Timestamp getStrTime(String timeValue,Timestamp currTime)throws Exception{//type:days:hh:mm
		String[] timeV=null;
		String[] timeVs=timeValue.split(":");
		// Any other number of fields returns null. Non-numeric fields throw NumberFormatException
		// from the parse calls.
		if(timeVs==null||timeVs.length!=4){
			return null;
		}else{
			timeV=timeVs;
		}
		Timestamp currTime2=calculateTime(currTime,BaseInterface.GRANULARITY_DATE, Integer.parseInt(timeV[0]), Long.parseLong(timeV[1]));
		// If the type is neither add nor subtract, calculateTime returns currTime itself, and
		// these setters change the caller's object.
		currTime2.setHours(Integer.parseInt(timeV[2]));
		currTime2.setMinutes(Integer.parseInt(timeV[3]));
		currTime2.setSeconds(0);
		return currTime2;
	}
	
	/**
	 * Walks back day by day to the Sunday that starts the week. It returns that Sunday's Calendar
	 * week number under the default locale's rules, so every day of one Sunday-based week gets the
	 * same number.
	 */
	public static int getWeekOfYear(Timestamp time)throws Exception{
		Timestamp resTime=new Timestamp(time.getTime());
		Calendar calendar=Calendar.getInstance();
		if(time.getDay()==0){
			calendar.setTimeInMillis(time.getTime());
			return calendar.get(Calendar.WEEK_OF_YEAR);
		}
		while(resTime.getDay()!=0){
			resTime=calculateTime(resTime,BaseInterface.GRANULARITY_DATE,BaseInterface.CALCULATE_SUB,1);
		}
		calendar.setTimeInMillis(resTime.getTime());
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}
	
	public static Logger SKIP_Logger=LoggerFactory.getLogger("ZKM");
}
