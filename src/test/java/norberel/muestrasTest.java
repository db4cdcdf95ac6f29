package norberel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class muestrasTest extends ventana {

	@Test
	void salvarYMapeoRedibujanLaListaYGuardanElMapeo() throws Exception
	{
		sql("insert into iol_set2 (idp,descri,oldidx,orden) values (5,'Glucosa-2h',6,3)");
		muestras w=abrir(()->{
			muestras v=new muestras();
			v.setIoMod(m);
			v.doInicial("1001","","");
			return v;
		},muestras::go);
		// Titles and three labels, four cells each.
		pulsar(w.botonera,"Salvar");
		assertEquals(16,w.muestras.getChildren().size());

		// The serum label holds GLU and COL: GLU, then the option whose description has a dash.
		pulsar(w.muestras.getChildren().get(4));
		pulsar(w.botonera,"Mapeo");
		dialogo("Glucosa");
		dialogo("Glucosa-2h-6-3");
		assertEquals(16,w.muestras.getChildren().size());
		String x=valor("select extraxml from iol_servicios where codser='GLU'");
		assertTrue(x.contains("<mapeo><formato>5</formato><name_7>3</name_7><toid>6</toid><descrip>Glucosa-2h</descrip></mapeo>"),x);
	}
}
