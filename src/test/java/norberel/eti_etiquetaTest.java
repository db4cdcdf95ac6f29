/*
 * Prints the first label of a saved order by each of two routes and reads back the one file the
 * printer folder then holds.
 */
package norberel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class eti_etiquetaTest extends base {

	/**
	 * Saves the order and prints its first label: what the one label sent to the printer holds.
	 */
	private String impreso(eti_orden o) throws Exception
	{
		o.salvar();
		o.getEtiqueta(0).imprimir();
		File f[]=new File(cnf.getProperty("impresora")).listFiles();
		assertEquals(1,f.length);
		return Files.readString(f[0].toPath());
	}

	@Test
	void imprimirPorRawprintLlenaElMachoteDelDriver() throws Exception
	{
		// Method rawprint with driver godex fills that driver's template. The empty method goes
		// through javaprint, whose lines read x y tipo value.
		eti_orden o=orden("1001","rawprint","godex");
		String txt=impreso(o);
		assertTrue(txt.startsWith("^Q25,3") && txt.contains("BQ,10,35,2,5,60,0,1,"+o.getEtiqueta(0).get_num_muestra()+"\n"),txt);
		assertTrue(txt.contains("AB,10,5,1,1,0,0,ANA PEREZ\n"),txt);
	}

	@Test
	void imprimirPorJavaprintPoneLosCamposDelXml() throws Exception
	{
		eti_orden o=orden("1001","","");
		String txt=impreso(o);
		// Positions 10 10, 10 40 and 10 120 follow the layout's campo entries in order.
		assertTrue(txt.startsWith("10 10 texto ANA PEREZ\n10 40 barra "+o.getEtiqueta(0).get_num_muestra()+"\n10 120 texto 1001\n"),txt);
	}
}
