/*
 * The program's environment, read from one settings file: the database, the branch, the user and
 * the folders for templates, printer output, reports and the sync file. It keeps the one
 * database connection every iors uses.
 */
package main;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class entorno {
	private Properties cnf=new Properties();
	private Connection con=null;
	public double screenWidth=1024;
	public usuario usr=new usuario();
	public arranque boot=new arranque();
	private informacion inf=new informacion();

	public class usuario {
		public int id=0;
	}

	public class arranque {
		public boolean IsMasterParameters=false;
	}

	public class informacion {
		public String prefijo_etiqueta="";
	}

	public entorno(String archivo)
	{
		try (FileInputStream in=new FileInputStream(archivo))
		{
			cnf.load(in);
		} catch (Exception e)
		{
			System.out.println("No se pudo leer "+archivo+": "+e.getMessage());
		}
		inf.prefijo_etiqueta=cnf.getProperty("prefijo_etiqueta","");
		usr.id=stdfields.field.toint(cnf.getProperty("usuario","0"));
		boot.IsMasterParameters=cnf.getProperty("master_parameters","false").equals("true");
	}

	/**
	 * The project has one database, so the web flag gives the same one.
	 */
	public iors getIODB(boolean web)
	{
		return new iors(this);
	}

	Connection getConexion() throws Exception
	{
		if(con==null || !con.isValid(2))
		{
			con=DriverManager.getConnection(cnf.getProperty("db.url"),cnf.getProperty("db.usuario"),cnf.getProperty("db.clave"));
		}
		return con;
	}

	public String getSucursal_number()
	{
		return cnf.getProperty("sucursal","01");
	}

	public informacion getInf()
	{
		return inf;
	}

	public boolean isDeveloperSourcecode()
	{
		return cnf.getProperty("desarrollo","false").equals("true");
	}

	public String getOwnerLib()
	{
		return cnf.getProperty("ownerlib","ownerlib");
	}

	String getCarpeta(String nombre)
	{
		String carpeta=cnf.getProperty(nombre,nombre);
		MkDir(carpeta);
		return carpeta;
	}

	public String file_get_contents(String archivo)
	{
		try
		{
			return Files.readString(new File(archivo).toPath(),StandardCharsets.UTF_8);
		} catch (Exception e)
		{
			return "";
		}
	}

	public void file_put_contents(String archivo,String txt)
	{
		try
		{
			Files.writeString(new File(archivo).toPath(),txt,StandardCharsets.UTF_8);
		} catch (Exception e)
		{
			System.out.println("No se pudo escribir "+archivo+": "+e.getMessage());
		}
	}

	public void MkDir(String carpeta)
	{
		new File(carpeta).mkdirs();
	}

	/**
	 * Text of a resource on the classpath, or "" when it is missing.
	 */
	public String file_get_resource(String nombre)
	{
		try (InputStream in=getClass().getResourceAsStream(nombre))
		{
			return new String(in.readAllBytes(),StandardCharsets.UTF_8);
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Sends the text to the printer as it is; "" when it went, else the error.
	 */
	public String rawprint(String impresora,String txt)
	{
		return main.impresora.enviar(getCarpeta("impresora"),impresora,txt);
	}
}
