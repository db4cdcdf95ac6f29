/*
 * Drives the checkout window. It picks a destination whose name holds a dash, scans a checked-in
 * sample and removes it twice with no error. It then scans the sample again and saves it into
 * manifest 01000001 for destination 3.
 */
package norberel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class checkoutTest extends ventana {

	@Test
	void confeccionAlDestinoConGuionQuitarYSalvar() throws Exception
	{
		// The dash in the name tests that the entry Norte-Este-3 still gives id 3, as the saved
		// iddestino shows.
		sql("update iol_referir set descrip='Norte-Este' where id=3");
		orden("1001","","").salvar();
		String n=valor("select num_muestra from iol_ordenesmuestras where referir=3");
		muestra(n).checkIn();

		checkout w=abrir(()->new checkout(m),checkout::go);
		paso(()->w.destinos.getSelectionModel().select("Norte-Este-3"));
		paso(()->w.num_muestra.setText(n));
		assertEquals(1,w.muestras.size(),w.ta.getText());
		// The one row removed; a second Quitar has no row left to remove.
		pulsar(w.mani.getChildren().get(4));
		pulsar(w.botonera,"Quitar");
		pulsar(w.botonera,"Quitar");
		assertEquals(0,w.muestras.size());

		paso(()->w.num_muestra.setText(n));
		pulsar(w.mani.getChildren().get(4));
		pulsar(w.botonera,"Salvar");
		pulsar(w.botonera,"Quitar");
		assertEquals("3 1",valor("select concat(iddestino,' ',cantidad) from iol_manifiestos"));
		assertEquals("01000001",valor("select manifiesto from iol_ordenesmuestras where num_muestra='"+n+"'"));
	}
}
