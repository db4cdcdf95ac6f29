/*
 * Conversions between numbers and text used by the whole package.
 */
package stdfields;

public class field {

	public static String tostr(int n)
	{
		return String.valueOf(n);
	}

	public static String tostr(double n)
	{
		return String.valueOf(n);
	}

	/**
	 * Text that is not a whole number gives 0.
	 */
	public static int toint(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		} catch (Exception e)
		{
			return 0;
		}
	}

	public static String padLeft(String s,char c,int n)
	{
		StringBuilder sb=new StringBuilder();
		for(int x=s.length();x<n;x++)sb.append(c);
		return sb.append(s).toString();
	}
}
