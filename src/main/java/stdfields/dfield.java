/*
 * Dates as text: the current date in a format, day arithmetic and conversions.
 */
package stdfields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class dfield {

	public String GetFecha(String fmt)
	{
		return new SimpleDateFormat(fmt).format(new Date());
	}

	public String getfiledate(String fmt)
	{
		return GetFecha(fmt);
	}

	/**
	 * Takes days from a yyyy-MM-dd date and returns it in the same format.
	 */
	public String date_substract(String fecha,int dias)
	{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			Calendar c=Calendar.getInstance();
			c.setTime(sdf.parse(fecha));
			c.add(Calendar.DAY_OF_MONTH,-dias);
			return sdf.format(c.getTime());
		} catch (Exception e)
		{
			return fecha;
		}
	}

	/**
	 * Milliseconds of the date read in the format, or 0 when it does not parse.
	 */
	public static long tolong(String fecha,String fmt)
	{
		try
		{
			return new SimpleDateFormat(fmt).parse(fecha).getTime();
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * A database date (yyyy-MM-dd HH:mm:ss) written in another format; text that is not such a
	 * date is returned as it is.
	 */
	public static String xrecToAny(String fecha,String fmt)
	{
		try
		{
			return new SimpleDateFormat(fmt).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fecha));
		} catch (Exception e)
		{
			return fecha;
		}
	}
}
