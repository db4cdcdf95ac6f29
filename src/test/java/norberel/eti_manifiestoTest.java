/*
 * Builds a manifest for one checked-in sample sent to destination 3. It checks the stored XML, the
 * sample's manifest mark and the sync line. A second check-in then clears the mark and records
 * code 40.
 */
package norberel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class eti_manifiestoTest extends base {

	@Test
	void createArmaElManifiestoYMarcaLaMuestra() throws Exception
	{
		eti_orden o=orden("1001","","");
		o.salvar();
		String n=valor("select num_muestra from iol_ordenesmuestras where referir=3");
		// The first check-in happens before the sample is put on a manifest.
		muestra(n).checkIn();
		infoDespli d=new infoDespli();
		muestra(n).fillCheckDespli(d);
		ArrayList<infoDespli> lista=new ArrayList<infoDespli>();
		lista.add(d);
		new eti_manifiesto(m).create(3,lista,"Pedro");

		// Branch 01's first manifest is 01000001, and cantidad counts the samples in the list.
		assertEquals("1",valor("select cantidad from iol_manifiestos where numero='01000001'"));
		String c=valor("select contenido from iol_manifiestos where numero='01000001'");
		assertTrue(c.contains("<destino>3</destino>") && c.contains("<infoEtiquetas>\n<etiqueta>") && c.contains("<num_muestra>"+n+"</num_muestra>"),c);
		assertTrue(c.contains("<infoOrdenes>\n<orden>") && c.contains("<paciente>Ana Perez</paciente>") && c.contains("<urgente>3</urgente>") && c.contains("<codser>TSH</codser>"),c);
		assertEquals("01000001",valor("select manifiesto from iol_ordenesmuestras where num_muestra='"+n+"'"));
		assertTrue(archivo("sync","sync_01.sql").contains("insert into iol_manifiestos"));

		// Checked in at the destination, the sample leaves the manifest.
		muestra(n).checkIn();
		// The mark is left as an empty string, not NULL.
		assertEquals("",valor("select manifiesto from iol_ordenesmuestras where num_muestra='"+n+"'"));
		assertTrue(valor("select etiqueta from iol_ordenesmuestras where num_muestra='"+n+"'").contains("<codigo>40</codigo>"));
	}
}
