/*
 * Converts between Date values, epoch milliseconds and date strings in several fixed patterns, and
 * derives week boundaries and Chinese weekday names. The four static formatters are reused across
 * calls. The string weekday overloads parse with one of them, a fresh formatter or the caller's,
 * then defer to dateToWeek(Date). Formatting helpers map a null date to an empty string, while
 * parsing helpers report failure by returning null or an empty string instead of throwing.
 */
package zj.health.fydr.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public String simpleDate(Date date) {
		return date == null ? "" : sdf.format(date);
	}

	// "yyyy-MM-dd"
	public String simpleDate1(String date1) {
		try {
			// Rewrites a yyyy-MM-dd string in the slash pattern; text that does not parse yields
			// an empty string.
			return date1 == null ? "" : sdf.format(sdf3.parse(date1));
		} catch (ParseException e) {
			return "";
		}
	}

	public static String formatDate2(Date date) {
		return date == null ? "" : sdf2.format(date);
	}
	
	public static String formatDate2(Long  date) {
		// The Long is taken as epoch milliseconds.
		return date == null ? "" : sdf2.format(date);
	}
	
	public static String formatDate4(Long  date) {
		return date == null ? "" : sdf4.format(date);
	}
	
	public static Date parseDate2(String date) {
		Date date1 = null;
		try{
			// A null or unparseable string makes parse throw, and the swallowed exception leaves
			// null as the result.
			date1 = sdf2.parse(date);
		}catch(Exception e){
		}
		return date1;
	}
	
	/* 输入日期 返回周开始日期 */
	public static Date getWeekStart(Date date) 
	{
	    Calendar ca = Calendar.getInstance();
	    ca.setTime(date);
	    int dayofweek = ca.get(Calendar.DAY_OF_WEEK);
	    // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. For Wednesday (4), (8-4)%7-6 = -2 moves
	    // back to Monday; for Sunday (1), 0-6 = -6 gives the Monday before. Time of day is kept.
	    return getDate(ca.getTime(), (8 - dayofweek) % 7 - 6);
	}
	
	/* 输入日期 返回周结束日期 */
	public static Date getWeekEnd(Date date) 
	{
	    Calendar ca = Calendar.getInstance();
	    ca.setTime(date);
	    int dayofweek = ca.get(Calendar.DAY_OF_WEEK);
	    // Moves forward to the coming Sunday: Wednesday (4) adds 4, Saturday (7) adds 1, and
	    // Sunday (1) adds 0, so it returns itself.
	    return getDate(ca.getTime(), (8 - dayofweek) % 7);
	}
	
	/* 输入日期作为参数 返回改日期的下一个或者上一个 i天 由 i= -1 或者 +1 决定*/
	public static Date getDate(Date date, int i) 
	{
	    GregorianCalendar gc = new GregorianCalendar();
	    gc.setTime(date);
	    // add carries across month and year boundaries, so -2 from the first day of a month lands
	    // in the previous month.
	    gc.add(Calendar.DAY_OF_MONTH, i);
	    return gc.getTime();
	}
	
	public static String getCurrentTime(){
	    Calendar cal=Calendar.getInstance();
	    int year=cal.get(Calendar.YEAR);
	    int month=cal.get(Calendar.MONTH)+1;
	    int day=cal.get(Calendar.DATE);
	    // Month and day are zero-padded to two digits, so month 3 and day 7 append "0307" after
	    // the year, matching the yyyyMMdd pattern.
	    return year+(month>=10?""+month:"0"+month) + (day>=10?""+day:"0"+day);
	}
	
	public static String getCurrentDateTime(){
		return dateToString(getCurrentDate(),"yyyyMMddHHmm");
	}
	
	public static Date getCurrentDate(){
		return new Date(System.currentTimeMillis());
	}
	
	public static String dateToWeek(Date date){
		
		String week = null;;
		// getDay numbers the days 0=Sunday to 6=Saturday, so each case maps one index to its
		// weekday name.
		switch(date.getDay()){
			case 0:week="星期日";break;
			case 1:week="星期一";break;
			case 2:week="星期二";break;
			case 3:week="星期三";break;
			case 4:week="星期四";break;
			case 5:week="星期五";break;
			case 6:week="星期六";break;
		}
		return week;
	}
	
	public static String dateToString(Date date,String dataFormat){
		if(date==null)
		{	
			return "";
		}
		return new SimpleDateFormat(dataFormat).format(date);
	}
	
	public static String dateToString(Date date,SimpleDateFormat sdf){
		if(date==null)
		{	
			return "";
		}
		return sdf.format(date);
	}
	//"yyyy-MM-dd"
	public static String dateToWeek(String date){
		Date d = null;
		try{
			d = sdf3.parse(date);
		}catch(Exception e){
			return null;
		}
		return dateToWeek(d);
	}
	public static String dateToWeek(String date,String format){
		Date d = null;
		try{
			d = new SimpleDateFormat(format).parse(date);
		}catch(Exception e){
			return null;
		}
		return dateToWeek(d);
	}
	public static String dateToWeek(String date,SimpleDateFormat format){
		Date d = null;
		try{
			d = format.parse(date);
		}catch(Exception e){
			return null;
		}
		return dateToWeek(d);
	}
	
	
	public static void main(String[] args) {
		// Prints today's getDay index, 0 to 6.
		System.out.println(new Date().getDay());
	}
}
