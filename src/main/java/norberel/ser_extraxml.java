/*
 * Holds a service's extra settings parsed from an XML string: condition texts plus sample data
 * such as the refer count, the label list and per-ordinal label mappings. arme writes these values
 * back out as XML. The mappings are kept in one string of repeated mapa elements, each holding an
 * ordinal and a cnf value, which addMapeo, removeMapeo and getMapeo scan by ordinal.
 */
package norberel;

import main.myxml;
import main.xmlBuilder;

public class ser_extraxml
{
	// condiciones
	public String indicaciones = "";
	public String tiempo = "";
	public String observa = "";

	// muestras
	public int referir = 1;
	public String etiquetas = "";
	public String mapeos = "";
	public String old_codser = "";

	public ser_extraxml(String xxx)
	{
		myxml xml = new myxml();
		xml.set(xxx);

		// condiciones
		indicaciones = xml.get("indicaciones");
		tiempo = xml.get("tiempo");
		observa = xml.get("observa");

		// muestras
		if (xml.exists("referir"))
			referir = xml.getint("referir");
		etiquetas = xml.get("etiquetas");
		mapeos = xml.get("mapeos");
		old_codser = xml.get("old_codser");
	}

	public String arme()
	{
		xmlBuilder xb = new xmlBuilder(true);

		// condiciones
		xb.open("condiciones");
		xb.d("indicaciones", indicaciones);
		xb.d("tiempo", tiempo);
		xb.d("observa", observa);
		xb.close("condiciones");

		// muestras
		xb.open("muestras");
		xb.d("referir", referir);
		xb.d("etiquetas", etiquetas);
		xb.d("mapeos", mapeos);
		xb.d("old_codser", old_codser);
		xb.close("muestras");

		String res = xb.getXml().toString();

		// Quotes and newlines are stripped from the built XML, so values that contain them lose
		// those characters.
		res = res.replace("'", "");
		res = res.replace("\"", "");
		res = res.replace("\n", "");

		return (res);
	}

	public void addMapeo(int ordinal, String cnf)
	{
		xmlBuilder xb = new xmlBuilder(true);
		xb.open("mapa");
		xb.d("ordinal", ordinal);
		xb.d("cnf", cnf);
		xb.close("mapa");

		StringBuilder sb = new StringBuilder();
		myxml xml = new myxml();
		myxml xml2 = new myxml();

		xml.set(mapeos);
		xml.foreach("mapa");
		while (xml.hasnext())
		{
			String tmp = xml.getnext();
			xml2.set(tmp);
			// Existing mapa entries with the same ordinal are dropped and the new one is appended;
			// e.g. ordinals 1,2 then addMapeo(1,…) give 2 followed by the new 1.
			if (ordinal != xml2.getint("ordinal"))
				sb.append(tmp);
		}

		sb.append(xb.getXml());

		mapeos = sb.toString();
	}

	public void removeMapeo(int ordinal)
	{
		StringBuilder sb = new StringBuilder();
		myxml xml = new myxml();
		myxml xml2 = new myxml();

		xml.set(mapeos);
		xml.foreach("mapa");
		while (xml.hasnext())
		{
			String tmp = xml.getnext();
			xml2.set(tmp);
			// Keeps every entry except those with the given ordinal; removing an absent ordinal
			// leaves the mappings unchanged.
			if (ordinal != xml2.getint("ordinal"))
				sb.append(tmp);
		}

		mapeos = sb.toString();
	}

	public String getMapeo(int ordinal)
	{
		myxml xml = new myxml();
		myxml xml2 = new myxml();

		xml.set(mapeos);
		xml.foreach("mapa");
		while (xml.hasnext())
		{
			String tmp = xml.getnext();
			xml2.set(tmp);
			// Returns the cnf of the first entry with this ordinal, or "" when none matches.
			if (ordinal == xml2.getint("ordinal"))
				return (xml2.get("cnf"));
		}

		return ("");
	}

}
