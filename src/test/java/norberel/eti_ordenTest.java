package norberel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import main.htable;
import main.xmlBuilder;

class eti_ordenTest extends base {

	/**
	 * Sample number of the order's label that holds the service.
	 */
	private String numero(eti_orden o,String codser)
	{
		for(eti_etiqueta e:o.getEtiquetas())if(e.hasServicio(codser))return e.get_num_muestra();
		return "";
	}

	private String etiqueta(String num_muestra) throws Exception
	{
		return valor("select etiqueta from iol_ordenesmuestras where num_muestra='"+num_muestra+"'");
	}

	@Test
	void salvarNumeraLasEtiquetasYLasPasaAlSync() throws Exception
	{
		eti_orden o=orden("1001","","");
		// GLU and COL share the serum label; HEM has its own; TSH goes to another branch.
		assertEquals(3,o.getEtiquetas().size());
		o.salvar();
		ArrayList<String> nums=new ArrayList<String>();
		for(eti_etiqueta e:o.getEtiquetas())nums.add(e.get_num_muestra());
		nums.sort(null);
		assertEquals(java.util.List.of("01000001","01000002","01000003"),nums);
		assertEquals("3",valor("select count(*) from iol_ordenesmuestras where orden='1001'"));
		String sync=archivo("sync","sync_01.sql");
		assertTrue(sync.contains("insert into iol_ordenesmuestras") && sync.contains("'01000003'"),sync);
	}

	@Test
	void numeracionSigueLaMayorDeLaSucursalYNoDuplica() throws Exception
	{
		sql("insert into iol_ordenesmuestras (num_muestra,orden,etiqueta) values ('01000041','9','<etiqueta></etiqueta>'),('02000099','9','<etiqueta></etiqueta>')");
		eti_orden o=orden("1002","","");
		o.salvar();
		assertEquals("01000044",valor("select max(num_muestra) from iol_ordenesmuestras where num_muestra like '01%'"));
		// Loading the saved order again merges the services into the stored labels.
		eti_orden otra=orden("1002","","");
		assertEquals(3,otra.getEtiquetas().size());
		otra.salvar();
		assertEquals("3",valor("select count(*) from iol_ordenesmuestras where orden='1002'"));
	}

	@Test
	void checkInMarcaLaMuestraUnaVez() throws Exception
	{
		eti_orden o=orden("1001","","");
		o.salvar();
		String n=numero(o,"HEM");
		muestra(n).checkIn();
		assertEquals("s",valor("select checkin from iol_ordenesmuestras where num_muestra='"+n+"'"));
		assertTrue(etiqueta(n).contains("<codigo>10</codigo>"));
		assertEquals("Si",valor("select mpresente from iol_ordenesdetalle where numero='1001' and codser='HEM'"));
		// The service is already present: a second check-in records no new event.
		muestra(n).checkIn();
		assertEquals(1,etiqueta(n).split("<tiempo>").length-1);
		assertFalse(muestra("01999999").lastError.isEmpty());
	}

	/**
	 * The times report as muestras' Reporte fills it.
	 */
	private String reporte(eti_orden o)
	{
		htable h=new htable(m);
		h.loadmac("rep_tiempos.html","ordenes");
		h.replace("_style_",m.env.file_get_resource("/images/reporte2.css"));
		h.handreport();
		o.getRepo(h);
		return h.get();
	}

	@Test
	void reporteDeTiemposLlevaLosEventosYSuTotal() throws Exception
	{
		orden("1001","","").salvar();
		muestra(valor("select num_muestra from iol_ordenesmuestras where etiqueta like '%HEM%'")).checkIn();
		eti_orden o=orden("1001","","");
		String html=reporte(o);
		assertTrue(html.contains("<tr><th colspan=\"5\">HEM-Hemograma-Sangre total EDTA</th></tr>\n<tr><td>10</td>"),html);
		Matcher ev=Pattern.compile("<tr><td>10</td><td>[^<]+</td><td>(\\d+)</td><td>1</td><td>01</td></tr>\n(.*)\n").matcher(html);
		assertTrue(ev.find(),html);
		assertEquals("<tr class=\"total\"><td></td><td></td><td>"+ev.group(1)+"</td><td></td><td></td></tr>",ev.group(2));
		// A second report does not add to the first one's totals.
		assertEquals(html,reporte(o));
	}

	@Test
	void serctrlocalCambiaLasEtiquetasDeLaSucursal() throws Exception
	{
		// EGO at branch 01 takes two independent urine labels ("3,3").
		assertEquals(3,orden("1002","","").getEtiquetas().size());
		sql("update iol_serctrlocal set sucursal='02'");
		assertEquals(2,orden("1002","","").getEtiquetas().size());
		// A local referir replaces the catalog one only above 1.
		sql("insert into iol_serctrlocal (codser,sucursal,etiquetas,referir) values ('GLU','01','','2'),('TSH','01','','1')");
		for(eti_etiqueta e:orden("1001","","").getEtiquetas())
		{
			if(e.hasServicio("GLU"))assertEquals(2,e.referir);
			if(e.hasServicio("TSH"))assertEquals(3,e.referir);
		}
	}

	@Test
	void marcasDeEquipoYValidacionEnMinutosEnteros() throws Exception
	{
		eti_orden o=orden("1001","","");
		o.salvar();
		String n=numero(o,"GLU");
		// The order came in at 08:00:00.
		muestra(n).markValidado("GLU","2026-12-24 10:45:30");
		String xml=etiqueta(n);
		assertTrue(xml.contains("<codigo>40</codigo>") && xml.contains("<minutos>165</minutos>"),xml);
		muestra(n).markEquipoProceso(true);
		muestra(n).markEquipoProceso(false);
		xml=etiqueta(n);
		assertTrue(xml.indexOf("<codigo>20</codigo>")<xml.indexOf("<codigo>30</codigo>"),xml);
		// Validation marks only GLU; the machine marks every service of the label (GLU and COL).
		assertEquals(5,xml.split("<tiempo>").length-1);
	}

	@Test
	void getRemapDevuelveElMapeoGuardado() throws Exception
	{
		// Stored as doRemap_old stores it: the mapeo under the label's ordinal in extraxml.
		ser_extraxml se=new ser_extraxml(valor("select extraxml from iol_servicios where codser='GLU'"));
		eti_mapeo mp=new eti_mapeo();
		mp.formato=5;
		mp.idset2=1;
		mp.toid=4;
		mp.descrip="Glucosa basal";
		xmlBuilder xb=new xmlBuilder(true);
		mp.save(xb);
		se.addMapeo(0,xb.getXml().toString());
		sql("update iol_servicios set extraxml='"+se.arme()+"' where codser='GLU'");
		eti_orden o=orden("1001","","");
		assertEquals("5-1-4",o.GetRemap("GLU"));
		assertEquals("",o.GetRemap("COL"));
		o.salvar();
		assertEquals("5-1-4",muestra(numero(o,"GLU")).GetRemap("GLU"));
		se.removeMapeo(0);
		assertEquals("",se.getMapeo(0));
	}
}
