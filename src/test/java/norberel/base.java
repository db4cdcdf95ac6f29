/*
 * Tests run on their own database (iolab_test in the settings surefire names): each starts from
 * schema.sql and datos_ejemplo.sql and an empty output folder, with the iomod the start builds.
 */
package norberel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;

import main.inicio;
import main.iomod;

abstract class base {
	protected iomod m;
	protected Properties cnf=new Properties();

	@BeforeEach
	void preparar() throws Exception
	{
		try (FileInputStream in=new FileInputStream(System.getProperty("iolab.cnf")))
		{
			cnf.load(in);
		}
		m=inicio.cargar(System.getProperty("iolab.cnf"));
		for(String f:new String[] {"schema.sql","datos_ejemplo.sql"})
		{
			for(String s:Files.readString(Path.of(f)).split(";\\s*\n"))if(!s.isBlank())sql(s);
		}
		borrar(new File("target/salida"));
	}

	private void borrar(File f)
	{
		File hijos[]=f.listFiles();
		if(hijos!=null)for(File h:hijos)borrar(h);
		f.delete();
	}

	protected void sql(String s) throws Exception
	{
		try (Connection c=conexion(); Statement st=c.createStatement())
		{
			st.execute(s);
		}
	}

	/**
	 * First column of the first row, or null when there is none.
	 */
	protected String valor(String s) throws Exception
	{
		try (Connection c=conexion(); Statement st=c.createStatement(); ResultSet rs=st.executeQuery(s))
		{
			return rs.next()?rs.getString(1):null;
		}
	}

	private Connection conexion() throws Exception
	{
		return DriverManager.getConnection(cnf.getProperty("db.url"),cnf.getProperty("db.usuario"),cnf.getProperty("db.clave"));
	}

	protected String archivo(String carpeta,String nombre) throws Exception
	{
		return Files.readString(Path.of(cnf.getProperty(carpeta),nombre));
	}

	/**
	 * An order's labels as the muestras window loads them.
	 */
	protected eti_orden orden(String numero,String metodo,String driver)
	{
		eti_orden o=new eti_orden();
		o.setIoMod(m);
		o.doInicial(numero,metodo,driver);
		return o;
	}

	/**
	 * One stored label as checkin and checkout load it.
	 */
	protected eti_orden muestra(String num_muestra)
	{
		eti_orden o=new eti_orden();
		o.setIoMod(m);
		o.doInicial2(num_muestra);
		return o;
	}
}
