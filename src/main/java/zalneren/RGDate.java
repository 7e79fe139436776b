package zalneren;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps a Date and measures year differences between two dates.
 */
public class RGDate {
	

	Date date = null;


	public RGDate(){
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// SimpleDateFormat.parse reads only the leading yyyy-MM-dd part, so the time of day is
			// dropped.
			this.date = format.parse(Time.getCurrentTimeStamp());
		}catch(ParseException e){
			e.printStackTrace();
		}
	}
	
	public RGDate(Date date){
		this.date = date;
	}
	
	public Date getDate(){
		return date;
	}

	public Integer getYearDifference(Date dDate)
	{
		// Signed: 2020 minus 2024 gives -4.
		return date.getYear() - dDate.getYear();
	}
	public Integer getYearDifference(RGDate dDate)
	{
		Integer difference = null;
		// Order-free: 2024 and 2020 give 4 either way.
		if(date.getYear() > dDate.getDate().getYear()){
			difference = date.getYear() - dDate.getDate().getYear();
		}else{
			difference = dDate.getDate().getYear() - date.getYear();
		}
		return difference;
	}
}
