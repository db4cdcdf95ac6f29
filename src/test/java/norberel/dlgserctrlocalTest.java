package norberel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class dlgserctrlocalTest extends ventana {

	private String local(String codser,String campo) throws Exception
	{
		return valor("select "+campo+" from iol_serctrlocal where codser='"+codser+"'");
	}

	@Test
	void establecerGuardaSoloLoSeleccionado() throws Exception
	{
		dlgserctrlocal w=abrir(()->new dlgserctrlocal(m),dlgserctrlocal::go);
		// Services, three cells a row: colesterol, examen de orina, glucosa, hemograma, hormona tsh.
		// Empaques: orina-3, sangre total edta-2, suero-1.
		pulsar(w.ser.getChildren().get(9));
		pulsar(w.work.getChildren().get(3));
		pulsar(w.botonera,"Establecer");
		assertEquals("1",local("GLU","etiquetas"));

		// In Referir mode no referral is selected yet.
		pulsar(w.botonera,"Referir");
		pulsar(w.ser.getChildren().get(12));
		pulsar(w.botonera,"Establecer");
		assertEquals(null,local("HEM","referir"));

		// After Filtrar the old service row is gone.
		pulsar(w.ser.getChildren().get(15));
		paso(()->w.buscar.setText("glucosa"));
		pulsar(w.botonera,"Filtrar");
		pulsar(w.work.getChildren().get(1));
		pulsar(w.botonera,"Establecer");
		assertEquals("0",local("GLU","referir"));
		pulsar(w.ser.getChildren().get(3));
		pulsar(w.botonera,"Establecer");
		assertEquals("2",local("GLU","referir"));
	}
}
