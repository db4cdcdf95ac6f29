/*
 * Gathers the sample labels (eti_etiqueta) of one lab order into the etiquetas list. doInicial
 * loads every label already stored for the order, then init adds labels for the order's services.
 * doInicial2 loads only the stored label of one sample number. salvar, getRepo, markValidado and
 * GetRemap walk the whole list. Several other methods act only on entry 0, which after doInicial2
 * on an empty list is the requested sample's label. An iomod or entorno must be set first, because
 * every query goes through env.
 */
package norberel;

import java.util.ArrayList;

import main.entorno;
import main.htable;
import main.iomod;
import main.iors;
import main.myxml;
import main.xmlBuilder;

import stdfields.field;

public class eti_orden {
	/**
	 * Order number used as the key in every query. doInicial2 sets it to "999" before its lookup
	 * and leaves it so when the sample is not found.
	 */
	protected String orden="";
	protected String sucursal="";
	protected ArrayList<eti_etiqueta> etiquetas=new ArrayList<eti_etiqueta>();
	protected String etiquetaMetodo="";
	protected String driver="";
	public String lastError="";
	/**
	 * Set only by a successful doInicial2 and copied out by fillCheckDespli.
	 */
	String working_num_muestra="";
	/**
	 * Set by setIoMod. While null, useWeb reports false, so queries get the handle from
	 * env.getIODB(false).
	 */
	protected iomod iom=null;
	protected entorno env=null;
	
	public ArrayList<eti_etiqueta> getEtiquetas()
	{
		return this.etiquetas;
	}
	
	public eti_etiqueta getEtiqueta(int n)
	{
		return this.etiquetas.get(n);
	}
	
	/**
	 * Stored labels are loaded before init runs because init compares each service against this
	 * list, either merging into a matching label or skipping a duplicate.
	 */
	public void doInicial(String orden,String etiquetaMetodo,String driver)
	{
		this.orden=orden;
		this.etiquetaMetodo=etiquetaMetodo;
		this.driver=driver;
		
		iors rs=env.getIODB(false);
		// Single quotes are doubled so the value stays inside the SQL string literal.
		rs.sqlselect("Select * from iol_ordenesmuestras where orden='"+orden.replace("'","''")+"'");
		while (!rs.eof)
		{
			String xml=rs.get("etiqueta");
			// Built with zero and empty values; load then fills it from the stored XML.
			eti_etiqueta tmp=new eti_etiqueta(this,0,"",0,"");
			tmp.load(xml);
			this.etiquetas.add(tmp);
			rs.movenext();
		}
		rs.close();
		
		this.init();
	}
	/**
	 * Inserts at the given index with no duplicate check, unlike the private
	 * addEtiqueta(eti_etiqueta).
	 */
	public void addEtiqueta(int pos,eti_etiqueta e)
	{
		this.etiquetas.add(pos,e);
	}
	public String getOrden()
	{
		return this.orden;
	}
	
	public void setIoMod(iomod m)
	{
		this.iom=m;
		this.env=m.env;
	}
	
	public void setEntorno(entorno e)
	{
		this.env=e;
	}
	
	protected boolean useWeb()
	{
		if(this.iom!=null)return this.iom.useWeb();
		else return false;
	}
	
	/**
	 * On a miss only lastError is set and nothing is added. On a hit the label is appended and
	 * orden takes the sample's order number.
	 */
	public void doInicial2(String num_muestra)
	{
		lastError="";
		orden="999";
		iors rs=env.getIODB(this.useWeb());
		rs.sqlselect("Select * from iol_ordenesmuestras where num_muestra='"+num_muestra.replace("'","''")+"'");
		if (rs.eof)
		{
			lastError="Muestra :"+num_muestra+", no esta en la base de datos";
		} else
		{
			
			working_num_muestra=num_muestra;
			orden=rs.get("orden");
			String xml=rs.get("etiqueta");
			eti_etiqueta tmp=new eti_etiqueta(this,0,"",0,"");
			tmp.load(xml);
			this.etiquetas.add(tmp);
		}
		rs.close();
	}
	
	/**
	 * Writes the order header and then each label's own info. If the order row is missing, it
	 * writes only the message and lists no labels.
	 */
	public void getInfo(StringBuilder sb)
	{
		iors rs=env.getIODB(this.useWeb());
		rs.sqlselect("Select numero,paciente,fecingreso,estado from iol_ordenes where numero='"+orden.replace("'","''")+"'");
		if(rs.eof)
		{
			sb.append("Informacion de la orden no esta presente");
			rs.close();
			return;
		}
		sb.append("ORDEN: "+orden+"\n");
		sb.append("PACIENTE: "+rs.get("paciente")+"\n");
		sb.append("FECHA: "+rs.get("fecingreso")+"\n");
		sb.append("ESTADO: "+rs.get("estado")+"\n");
		rs.close();
		for(int x=0;x<this.etiquetas.size();x++)this.etiquetas.get(x).getInfo(sb);
	}
	
	/**
	 * Reads the sample id from a label spec: "7" gives 7, and "7-3" gives 7 from the part before
	 * the dash.
	 */
	public int getIdMuestra(String eti)
	{
		int res=field.toint(eti);
		if(eti.contains("-"))
		{
			String xx[]=eti.split("-");
			res=field.toint(xx[0]);
		}
		return res;
	}
	
	/**
	 * Reads the destination from the part after the dash: "7-3" gives 3. A spec without a dash
	 * returns actual, the service-wide referir.
	 */
	public int getIdReferir(int actual,String eti)
	{
		int res=actual;
		if(eti.contains("-"))
		{
			String xx[]=eti.split("-");
			res=field.toint(xx[1]);
		}
		return res;
	}
	
	/**
	 * Drops the label when one already has the same service-code string and ordinal. This stops a
	 * service's independent labels from being added twice at the same position.
	 */
	private void addEtiqueta(eti_etiqueta tmp)
	{
		String s1=tmp.getCodSers();
		for(int x=0;x<this.etiquetas.size();x++)
		{
			String s2=this.etiquetas.get(x).getCodSers();
			if (s1.equals(s2) && tmp.ordinal==this.etiquetas.get(x).ordinal) return;
		}
		etiquetas.add(tmp);
	}
	
	/**
	 * For each service of the order, takes the label spec and referir from the service's extraxml.
	 * A row for this branch in iol_serctrlocal can override them.
	 */
	private void init()
	{
		myxml xml=new myxml();
		iors rs=this.env.getIODB(false);
		// A second handle is needed because rs2 runs lookups while rs is still iterating the
		// order's services.
		iors rs2=this.env.getIODB(false);
		rs.sqlselect("Select iol_ordenesdetalle.codser,iol_servicios.descrip,iol_servicios.extraxml,iol_servicios.referir from iol_ordenesdetalle inner join iol_servicios on iol_ordenesdetalle.codser=iol_servicios.codser where numero='"+this.orden.replace("'","''")+"'");
		while (!rs.eof)
		{
			xml.set(rs.get("extraxml"));
			String metiquetas=xml.get("etiquetas");
			int referir=xml.getint("referir");
			
			rs2.sqlselect("Select * from iol_serctrlocal where codser='"+rs.get("codser").replace("'","''")+"' and sucursal='"+this.env.getSucursal_number()+"'");
			if (!rs2.eof)
			{
				// An empty local spec keeps the catalog spec. A local referir replaces the catalog
				// one only when it is above 1.
				if(!rs2.get("etiquetas").isEmpty())metiquetas=rs2.get("etiquetas");
				if(rs2.getint("referir")>1)referir=rs2.getint("referir");
			}
			
			// Comma-separated specs: "1,2-5" yields two labels, sample 1 with the general referir
			// and sample 2 referred to 5.
			String etis[]=metiquetas.split(",");
			// Keeps the service-level referir because referir is reassigned for each spec.
			int general=referir;
			if (etis.length==1)
			{
				int idmuestra=this.getIdMuestra(etis[0]);
				referir=this.getIdReferir(general,etis[0]);
				
				boolean found=false;
				for(int x=0;x<this.etiquetas.size();x++)
				{
					// A shared label matches on both sample id and destination. Independent labels
					// never take in other services.
					if (etiquetas.get(x).idmuestra==idmuestra && etiquetas.get(x).referir==referir && !etiquetas.get(x).vaIndependiente)
					{
						// Avoids listing a code twice when a label loaded from storage already
						// holds it.
						if (!etiquetas.get(x).hasServicio(rs.get("codser")))
						{
							etiquetas.get(x).addServicio(rs.get("codser"),rs.get("descrip"));	
						}
						found=true;
						break;
					}
				}
				
				if (!found)
				{
					rs2.sqlselect("Select * from iol_muestras1 where id="+idmuestra);
					String des=rs2.get("descrip");
					rs2.sqlselect("Select * from iol_referir where id="+referir);
					String des2=rs2.get("descrip");
					
					eti_etiqueta tmp=new eti_etiqueta(this,idmuestra,des,referir,des2);
					tmp.addServicio(rs.get("codser"),rs.get("descrip"));
					// Only labels flagged actualizar are written by salvar.
					tmp.actualizar=true;
					this.addEtiqueta(tmp);
					
				}
				
			} else
			{
				for(int i=0;i<etis.length;i++)
				{
					int idmuestra=this.getIdMuestra(etis[i]);
					referir=this.getIdReferir(general,etis[i]);
					
					rs2.sqlselect("Select * from iol_muestras1 where id="+idmuestra);
					String des=rs2.get("descrip");
					rs2.sqlselect("Select * from iol_referir where id="+referir);
					String des2=rs2.get("descrip");
					
					eti_etiqueta tmp=new eti_etiqueta(this,idmuestra,des,referir,des2);
					tmp.vaIndependiente=true;
					// The spec position becomes the ordinal. Together with the service codes, it
					// forms the duplicate key checked in addEtiqueta.
					tmp.ordinal=i;
					tmp.actualizar=true;
					tmp.addServicio(rs.get("codser"),rs.get("descrip"));
					this.addEtiqueta(tmp);
				}
			}
			
			rs.movenext();
		}
		rs.close();
		rs2.close();
	}
	
	/**
	 * Like the other entry-0 methods below, it throws IndexOutOfBoundsException when the list is
	 * empty.
	 */
	public void checkIn()
	{
		eti_etiqueta work=this.etiquetas.get(0);
		work.checkIn();
	}
	
	public void markEquipoProceso(boolean inicio)
	{
		eti_etiqueta work=this.etiquetas.get(0);
		work.markEquipoProceso(inicio);
	}
	
	public void getCodSers(ArrayList<String> lista)
	{
		eti_etiqueta work=this.etiquetas.get(0);
		work.getCodSers(lista);
	}
	
	/**
	 * Fills the display record from the order fields, the first label's sample description, and
	 * the patient read from iol_ordenes.
	 */
	protected void fillCheckDespli(infoDespli tmp)
	{
		eti_etiqueta work=this.etiquetas.get(0);
		tmp.orden=this.orden;
		tmp.num_muestra=this.working_num_muestra;
		tmp.descripMuestra=work.descripMuestra;
		
		iors rs=this.env.getIODB(false);
		rs.sqlselect("Select * from iol_ordenes where numero='"+this.orden.replace("'","''")+"'");
		tmp.paciente=rs.get("paciente");
		rs.close();
		
	}
	
	protected int getDestino()
	{
		eti_etiqueta work=this.etiquetas.get(0);
		return work.referir;
		
	}
	
	protected void getEtiquetaXml(xmlBuilder xb)
	{
		eti_etiqueta work=this.etiquetas.get(0);
		work.getXml(xb);
	}
	
	protected boolean hasCheckIn()
	{
		eti_etiqueta work=this.etiquetas.get(0);
		return work.hasCheckIn();
	}
	
	protected boolean hasCheckOut()
	{
		eti_etiqueta work=this.etiquetas.get(0);
		return work.hasCheckOut();
	}
	
	protected void checkOut(String numero,String fecha)
	{
		eti_etiqueta work=this.etiquetas.get(0);
		work.checkOut(numero,fecha);
	}
	
	/**
	 * Asks each label in order and returns the first non-empty result. It returns an empty string
	 * when none match or the list is empty.
	 */
	public String GetRemap(String c)
	{
		String res="";
		int x=0;
		while (x<this.etiquetas.size() && res.isEmpty())
		{
			res=this.etiquetas.get(x).GetRemap(c);
			x++;
		}
		return res;
	}
	
	public void salvar()
	{
		for(int x=0;x<this.etiquetas.size();x++)
		{
			if(this.etiquetas.get(x).actualizar)this.etiquetas.get(x).save();
		}
	}
	
	public void getRepo(htable hh)
	{
		for(int x=0;x<this.etiquetas.size();x++)
		{
			this.etiquetas.get(x).getRepo(hh);
		}
	}
	
	public void markValidado(String codser,String ahora)
	{
		for(int x=0;x<this.etiquetas.size();x++)
		{
			this.etiquetas.get(x).markValidado(codser,ahora);	
		}
		
	}
	
}
