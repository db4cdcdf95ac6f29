/*
 * Stand-in for the label printer, a device: what would be sent to it is written to a file in the
 * printer folder that the settings name, one file per label.
 */
package main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class impresora {
	private static int cuenta=0;

	/**
	 * "" when the label was written, else the error.
	 */
	public static synchronized String enviar(String carpeta,String impresora,String txt)
	{
		cuenta++;
		String nombre=impresora.replace(" ","_")+"_"+new stdfields.dfield().GetFecha("yyyyMMdd_HHmmss")+"_"+cuenta+".txt";
		try
		{
			Files.writeString(new File(carpeta,nombre).toPath(),txt,StandardCharsets.UTF_8);
			return "";
		} catch (Exception e)
		{
			return e.getMessage();
		}
	}
}
