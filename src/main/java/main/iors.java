/*
 * A record set on the program's database: runs a select and walks its rows, or builds an insert
 * or update whose values go to the server as parameters. queryDone keeps the statement last run,
 * with its values written in, for the sync file.
 */
package main;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class iors {
	private entorno env=null;
	private Statement st=null;
	private ResultSet rs=null;
	private ResultSetMetaData md=null;
	public boolean eof=true;
	public int colcount=0;
	public String queryDone="";
	private String tabla="";
	private ArrayList<String> campos=new ArrayList<String>();
	private ArrayList<Object> valores=new ArrayList<Object>();

	public iors(entorno e)
	{
		this.env=e;
	}

	/**
	 * The values go to the ? marks of sql as parameters. On an error the message is printed and
	 * the set is left at eof.
	 */
	public void sqlselect(String sql,String... valores)
	{
		close();
		queryDone=sql;
		try
		{
			PreparedStatement ps=env.getConexion().prepareStatement(sql);
			st=ps;
			for(int x=0;x<valores.length;x++)ps.setString(x+1,valores[x]);
			rs=ps.executeQuery();
			md=rs.getMetaData();
			colcount=md.getColumnCount();
			eof=!rs.next();
		} catch (Exception e)
		{
			System.out.println("SQL: "+sql+"\n"+e.getMessage());
		}
	}

	public void movenext()
	{
		try
		{
			eof=!rs.next();
		} catch (Exception e)
		{
			eof=true;
		}
	}

	/**
	 * The value as text, or "" at eof, on NULL or for an unknown column.
	 */
	public String get(String nombre)
	{
		if(eof)return "";
		try
		{
			String v=rs.getString(nombre);
			return v==null?"":v;
		} catch (Exception e)
		{
			return "";
		}
	}

	public int getint(String nombre)
	{
		return stdfields.field.toint(get(nombre));
	}

	public double getdouble(String nombre)
	{
		try
		{
			return Double.parseDouble(get(nombre));
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * The date as yyyy-MM-dd HH:mm:ss, or "".
	 */
	public String getdate(String nombre)
	{
		if(eof)return "";
		try
		{
			Timestamp t=rs.getTimestamp(nombre);
			return t==null?"":new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
		} catch (Exception e)
		{
			return "";
		}
	}

	public String getfieldname(int i)
	{
		try
		{
			return md.getColumnLabel(i+1);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * The column's type as the database names it, e.g. int, varchar, decimal.
	 */
	public String getfieldtype(int i)
	{
		try
		{
			String t=md.getColumnTypeName(i+1).toLowerCase();
			return t.equals("integer")?"int":t;
		} catch (Exception e)
		{
			return "";
		}
	}

	public void close()
	{
		try
		{
			if(rs!=null)rs.close();
			if(st!=null)st.close();
		} catch (Exception e)
		{
		}
		rs=null;
		st=null;
		eof=true;
		colcount=0;
	}

	public void BeginInsert(String t)
	{
		close();
		tabla=t;
		campos.clear();
		valores.clear();
	}

	public void BeginUpdate(String t)
	{
		BeginInsert(t);
	}

	public void fc(String nombre,String valor)
	{
		campos.add(nombre);
		valores.add(valor);
	}

	public void fcs(String nombre,String valor)
	{
		fc(nombre,valor);
	}

	public void fn(String nombre,int valor)
	{
		campos.add(nombre);
		valores.add(valor);
	}

	public void EndInsert()
	{
		ArrayList<String> marcas=new ArrayList<String>();
		for(int x=0;x<campos.size();x++)marcas.add("?");
		String inicio="insert into "+tabla+" ("+String.join(",",campos)+") values (";
		ejecutar(inicio+String.join(",",marcas)+")",inicio+String.join(",",literales(""))+")");
	}

	public void EndUpdate(String where)
	{
		ejecutar("update "+tabla+" set "+String.join("=?,",campos)+"=? "+where,"update "+tabla+" set "+String.join(",",literales("="))+" "+where);
	}

	/**
	 * Each value as an SQL literal, after its column name and sep when sep is not empty.
	 */
	private ArrayList<String> literales(String sep)
	{
		ArrayList<String> res=new ArrayList<String>();
		for(int x=0;x<valores.size();x++)
		{
			Object v=valores.get(x);
			String lit=v instanceof String?"'"+((String)v).replace("\\","\\\\").replace("'","''")+"'":String.valueOf(v);
			res.add(sep.isEmpty()?lit:campos.get(x)+sep+lit);
		}
		return res;
	}

	private void ejecutar(String sql,String hecho)
	{
		queryDone=hecho;
		try (PreparedStatement ps=env.getConexion().prepareStatement(sql))
		{
			for(int x=0;x<valores.size();x++)ps.setObject(x+1,valores.get(x));
			ps.executeUpdate();
		} catch (Exception e)
		{
			System.out.println("SQL: "+queryDone+"\n"+e.getMessage());
		}
	}
}
