/*
 * Models one service code inside a label. padre is the owning eti_etiqueta, and padre.padre is the
 * eti_orden that supplies the database handle, branch number, user and order number. Keeps an
 * eti_tiempos event history and an eti_mapeo remap, which save nests inside a servicio element and
 * load reads back. The check-in, check-out, equipment and validation methods each add a time
 * record through tiempos. doRemap_old lets the user pick a remap in a dialog and stores it in the
 * service's extraxml in iol_servicios.
 */
package norberel;

import java.util.ArrayList;

import main.dialogos;
import main.htable;
import main.iors;
import main.myxml;
import main.xmlBuilder;

import stdfields.field;

public class eti_servicio {
	String codser="";
	String descrip="";
	/**
	 * Filled by findReferir.
	 */
	int referir=0;
	eti_tiempos tiempos=new eti_tiempos();
	eti_mapeo mapeo = new eti_mapeo();
	eti_etiqueta padre=null;
	/**
	 * Set true when doRemap_old applies a remap and false when it removes one.
	 */
	boolean remapeado=false;
	
	eti_servicio(eti_etiqueta padre,String c,String d)
	{
		this.codser=c;
		this.descrip=d;
		this.padre=padre;
	}
	
	/**
	 * Appends the code and description, then the machine that runs this service at this branch, or
	 * ***MANUAL *** when none is found. It reads through padre.padre.iom, so setIoMod must have
	 * been called.
	 */
	public void getInfo(StringBuilder sb)
	{
		String msg=this.codser+" "+this.descrip+"\n";
 		sb.append(msg);
 		iors rs=this.padre.padre.iom.getIODB();
 		rs.sqlselect("Select idp,iol_maquinas.descripcion from iol_maquinas3 inner join iol_maquinas on iol_maquinas3.idp=iol_maquinas.id where codser='"+codser.replace("'","''")+"' and iol_maquinas.sucursal="+field.toint(this.padre.padre.env.getSucursal_number()));
 		if(rs.eof)sb.append("***MANUAL ***");
 		else sb.append(rs.get("descripcion"));
 		rs.close();
	}
	
	/**
	 * Writes codser, descrip and referir first, then the mapeo and tiempos blocks inside the
	 * servicio element.
	 */
	protected void save(xmlBuilder xml)
	{
		xml.open("servicio");
		xml.d("codser",this.codser);
		xml.d("descrip",this.descrip);
		xml.d("referir", this.referir);
		
		this.mapeo.save(xml);
		this.tiempos.save(xml);
		xml.close("servicio");
	}
	
	public void load(String txt)
	{
		myxml xml=new myxml();
		xml.set(txt);
		this.codser=xml.get("codser");
		this.descrip=xml.get("descrip");
		
		String tmp=xml.get("mapeo");
		this.mapeo.load(tmp);
		tmp=xml.get("tiempos");
		this.tiempos.load(tmp);
	}
	
	/**
	 * Lists the iol_set2 rows of the book format recorded for this service in this order, each as
	 * a checkbox. It applies the first checked one, or removes the mapping when QUITAR MAPEO is
	 * checked.
	 */
	public void doRemap_old()
	{
		
		iors rs=this.padre.padre.env.getIODB(this.padre.padre.useWeb());
		rs.sqlselect("Select extraxml from iol_servicios where codser='"+this.codser.replace("'","''")+"'");
		ser_extraxml se=new ser_extraxml(rs.get("extraxml"));
		rs.sqlselect("Select formato from iol_ordenesdetalle where numero='"+this.padre.padre.orden.replace("'","''")+"' and codser='"+this.codser.replace("'","''")+"'");
		int lib=field.toint(rs.get("formato"));
		dialogos d=new dialogos("Parametros",600,200);
		d.parCheck("QUITAR MAPEO", false);
		
		rs.sqlselect("Select * from iol_set2 where idp="+lib+" order by orden");
		ArrayList<String> lista=new ArrayList<String>();
		while (!rs.eof)
		{
			// The option text is both the dialog key and the data source. Splitting on its last two
			// "-" later gives description, index and id, so "Glucosa-2h-4-12" sets descrip
			// Glucosa-2h, toid 4 and idset2 12.
			String tmp=rs.get("descri")+"-"+rs.get("oldidx")+"-"+rs.get("id");
			lista.add(tmp);
			rs.movenext();
		}
		
		for(int x=0;x<lista.size();x++)
		{
			d.parCheck(lista.get(x), false);
		}
		d.okbutton();
		d.showAndWait();
		if(d.wasOk)
		{
			// QUITAR MAPEO wins over any other checked option.
			boolean quitar=d.getValueBoolean("QUITAR MAPEO");
			if(!quitar)
			{
			for(int x=0;x<lista.size();x++)
			{
				
				if (d.getValueBoolean(lista.get(x)))
				{
					String xx[]=lista.get(x).split("-(?=[^-]*(-[^-]*)?$)");
					this.remapeado=true;// indicar la existencia de un mapeo
					this.mapeo.formato=lib;//Formato de libro
					this.mapeo.idset2=field.toint(xx[2]);// Idset2
					this.mapeo.toid=field.toint(xx[1]);//Indice donde hacer el mapeo
					this.mapeo.descrip=xx[0];
					this.descrip=xx[0];
					this.padre.actualizar=true;
					
					xmlBuilder xtmp=new xmlBuilder(true);
					this.mapeo.save(xtmp);
					// The mapping is stored in extraxml under the owning label's ordinal, so each
					// label position of a service keeps its own remap.
					se.addMapeo(this.padre.ordinal,xtmp.getXml().toString());
					rs.BeginUpdate("iol_servicios");
					rs.fc("extraxml",se.arme());
					rs.fc("sync", "n");
					rs.EndUpdate("where codser='"+this.codser.replace("'","''")+"'");
					rs.close();
					
					// Stops at the first checked option, so later checked options are ignored.
					return;
				}
			} 
			} else
			{
				this.remapeado=false;
				this.padre.actualizar=true;
				// The catalog description replaces the remapped one that was set when the remap
				// was applied.
				rs.sqlselect("Select descrip from iol_servicios where codser='"+this.codser.replace("'","''")+"'");
				this.descrip=rs.get("descrip");
				se.removeMapeo(this.padre.ordinal);
				rs.BeginUpdate("iol_servicios");
				rs.fc("extraxml",se.arme());
				rs.fc("sync", "n");
				rs.EndUpdate("where codser='"+this.codser.replace("'","''")+"'");
			}
		}
		
		rs.close();
		
	}
	
	/**
	 * Records an event only while mpresente is "No" and then sets it to "Si". A second check-in of
	 * the same service in the same order adds nothing.
	 */
	public void checkIn(String fechaOrden,String ahora,boolean isMani)
	{
		iors rs=this.padre.padre.env.getIODB(this.padre.padre.useWeb());
		rs.sqlselect("Select mpresente from iol_ordenesdetalle where numero='"+this.padre.padre.orden.replace("'","''")+"' and codser='"+this.codser.replace("'","''")+"'");
		if(rs.get("mpresente").equals("No"))
		{
			tiempos.checkIn(this.padre.padre.env.getSucursal_number(), this.padre.padre.env.usr.id, fechaOrden, ahora, isMani);
			rs.BeginUpdate("iol_ordenesdetalle");
			rs.fc("mpresente", "Si");
			rs.EndUpdate("where numero='"+this.padre.padre.orden.replace("'","''")+"' and codser='"+this.codser.replace("'","''")+"'");
		}
		rs.close();
	}
	
	protected void checkOut(String fecha)
	{
		tiempos.checkOut(fecha,this.padre.padre.env.getSucursal_number(),this.padre.padre.env.usr.id);
	}
	
	public void markEquipoProceso(boolean inicio,String ordenFecha,String ahora)
	{
		tiempos.markEquipoProceso(inicio, ordenFecha, ahora, this.padre.padre.env.usr.id, this.padre.padre.env.getSucursal_number());
	}
	
	public void markValidado(String ordenFecha,String ahora,int usuario,String sucursal)
	{
		this.tiempos.markValidado(ordenFecha, ahora, usuario, sucursal);
	}
	
	/**
	 * Applies the same rule as eti_orden.init: the catalog referir, replaced by the branch value
	 * only when that value is above 1.
	 */
	protected int findReferir()
	{
		iors rs=this.padre.padre.env.getIODB(this.padre.padre.useWeb());
		rs.sqlselect("Select * from iol_servicios where codser='"+this.codser.replace("'","''")+"'");
		this.referir=rs.getint("referir");
		rs.sqlselect("Select * from iol_serctrlocal where codser='"+this.codser.replace("'","''")+"' and sucursal='"+this.padre.padre.env.getSucursal_number()+"'");
		if(!rs.eof)
		{
			if(rs.getint("referir")>1)this.referir=rs.getint("referir");
		}
		rs.close();
		return this.referir;
	}
	
	/**
	 * Returns an empty string for other codes, which lets eti_orden.GetRemap go on to the next
	 * label.
	 */
	public String GetRemap(String c)
	{
		if(this.codser.equals(c))
		{
			return this.mapeo.GetRemap();
		} else return "";
	}
	
	/**
	 * Writes a heading row in mode 1 and switches back to mode 0 for the time rows.
	 */
	public void getRepo(htable hh)
	{
		hh.setmacline(1);
		hh.bl();
		hh.d(this.codser+"-"+this.descrip+"-"+this.padre.descripMuestra);
		hh.el();
		hh.setmacline(0);
		this.tiempos.getRepo(hh);
	}

}
