/*
 * Checks the check-in side on the sample data. A manifest read from a key file is stored once, and
 * its insert goes to the sync file. In the window, an open manifest is passed and closed while the
 * first tab still checks in the branch's own pending samples.
 */
package norberel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class checkinTest extends ventana {

	@Test
	void leerLlaveAgregaElManifiestoUnaVez() throws Exception
	{
		orden("1001","","").salvar();
		infoDespli d=new infoDespli();
		// The sample referred to destination 3 fills the row that the manifest to branch 3
		// carries.
		muestra(valor("select num_muestra from iol_ordenesmuestras where referir=3")).fillCheckDespli(d);
		ArrayList<infoDespli> lista=new ArrayList<infoDespli>();
		lista.add(d);
		// The stored content is written to a file and the row deleted, so leer_manifiesto has to
		// insert it anew as 01000001.
		new eti_manifiesto(m).create(3,lista,"Pedro");
		// The key file is named destination, underscore, manifest number.
		Path llave=Files.createDirectories(Path.of("target/salida/llave")).resolve("3_01000001.xml");
		Files.writeString(llave,valor("select contenido from iol_manifiestos"));
		sql("delete from iol_manifiestos");

		assertTrue(checkin.leer_manifiesto(m,llave.toString()));
		assertEquals("3 1",valor("select concat(iddestino,' ',cantidad) from iol_manifiestos where numero='01000001'"));
		assertEquals(Files.readString(llave),valor("select contenido from iol_manifiestos"));
		assertTrue(archivo("sync","sync_01.sql").contains("insert into iol_manifiestos (numero,fecha,iddestino,contenido,cantidad)"));
		// A second read finds 01000001 already stored, returns false and adds no row.
		assertFalse(checkin.leer_manifiesto(m,llave.toString()));
		assertEquals("1",valor("select count(*) from iol_manifiestos"));
	}

	@Test
	void manifiestoAbiertoDejaLasPendientesYCierraLoPasado() throws Exception
	{
		orden("1001","","").salvar();
		// A manifest to this branch (Central, 2) that holds 01000002.
		infoDespli d=new infoDespli();
		muestra("01000002").fillCheckDespli(d);
		ArrayList<infoDespli> lista=new ArrayList<infoDespli>();
		lista.add(d);
		new eti_manifiesto(m).create(2,lista,"Pedro");

		checkin w=abrir(()->new checkin(m),checkin::go);
		// Checking in 01000001 later takes the pending grid from 16 children to 12.
		assertEquals(16,w.pendiente.getChildren().size());
		pulsar(w.pendienteMani.getChildren().get(5));
		pulsar(w.his_botonera,"Apertura");
		paso(()->w.num_mani.setText("01000002"));
		// The passed row is green and has no style of its own.
		pulsar(w.pendienteMani.getChildren().get(4));
		// With the manifest open, the first tab still checks in its own pending samples.
		paso(()->w.num_muestra.setText("01000001"));
		assertEquals(12,w.pendiente.getChildren().size());
		assertEquals("01000002",w.muestras.get(0).num_muestra);

		pulsar(w.his_botonera,"Cierre");
		assertEquals("s",valor("select checkin from iol_ordenesmuestras where num_muestra='01000002'"));
		// Closing checks in 01000002 and brings the manifest's count from 1 to 0.
		assertEquals("0",valor("select cantidad from iol_manifiestos"));
		// The list was rebuilt: no line is selected any more.
		pulsar(w.his_botonera,"Apertura");
		// With no line selected, Apertura only shows the message.
		assertEquals("Debe seleccionar una linea",w.ta_mani.getText());
	}
}
