package norberel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class checkinTest extends base {

	@Test
	void leerLlaveAgregaElManifiestoUnaVez() throws Exception
	{
		orden("1001","","").salvar();
		infoDespli d=new infoDespli();
		muestra(valor("select num_muestra from iol_ordenesmuestras where referir=3")).fillCheckDespli(d);
		ArrayList<infoDespli> lista=new ArrayList<infoDespli>();
		lista.add(d);
		new eti_manifiesto(m).create(3,lista,"Pedro");
		Path llave=Files.createDirectories(Path.of("target/salida/llave")).resolve("3_01000001.xml");
		Files.writeString(llave,valor("select contenido from iol_manifiestos"));
		sql("delete from iol_manifiestos");

		assertTrue(checkin.leer_manifiesto(m,llave.toString()));
		assertEquals("3 1",valor("select concat(iddestino,' ',cantidad) from iol_manifiestos where numero='01000001'"));
		assertEquals(Files.readString(llave),valor("select contenido from iol_manifiestos"));
		assertTrue(archivo("sync","sync_01.sql").contains("insert into iol_manifiestos (numero,fecha,iddestino,contenido,cantidad)"));
		assertFalse(checkin.leer_manifiesto(m,llave.toString()));
		assertEquals("1",valor("select count(*) from iol_manifiestos"));
	}
}
