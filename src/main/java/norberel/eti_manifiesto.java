/*
 * Builds and stores a shipping manifest for a set of samples. create numbers it per branch, checks
 * each sample out through eti_orden under that number, and writes each label's XML. It then adds
 * one snapshot of every distinct order and its detail rows, and inserts the whole document into
 * iol_manifiestos with the sample count.
 */
package norberel;

import java.util.ArrayList;

import main.cosu;
import main.iomod;
import main.iors;
import main.xmlBuilder;

import stdfields.dfield;
import stdfields.field;

public class eti_manifiesto 
{
iomod m=null;
String numero="";



eti_manifiesto(iomod m)
{
super();
this.m=m;
}

public void create(int destino,ArrayList<infoDespli> muestras,String mensajero)
{
numero=calcuIoManifiestoNumero();
dfield df=new dfield();
String fecha=df.GetFecha("yyyy-MM-dd HH:mm:ss");
xmlBuilder xb=new xmlBuilder(true);
xb.open("manifiesto");
xb.d("version",1);
xb.d("destino",destino);
xb.d("numero",numero);
xb.open("infoEtiquetas");
for(int x=0;x<muestras.size();x++)
  {
  // Each sample is checked out before its label XML is written, so the XML already carries the
  // manifest number.
  eti_orden etio=new eti_orden();
  etio.setIoMod(m);
  etio.doInicial2(muestras.get(x).num_muestra);
  etio.checkOut(numero,fecha);
  etio.getEtiquetaXml(xb);
  }
xb.close("infoEtiquetas");
xb.open("infoOrdenes");
String ctr_ordenes="";
for(int x=0;x<muestras.size();x++)
  {
  // Orders shared by several samples are written only once; the seen order numbers are kept as a
  // comma-joined string.
  if(ctr_ordenes.contains(muestras.get(x).orden)==false)
    {
    if(ctr_ordenes.isEmpty()==false) ctr_ordenes+=",";
    ctr_ordenes+=muestras.get(x).orden;
    ordenToXml(muestras.get(x).orden,xb);
    }
  }
xb.close("infoOrdenes");
xb.close("manifiesto");
iors rs=m.getIODB();
rs.BeginInsert("iol_manifiestos");
rs.fc("numero",numero);
rs.fc("mensajeroid", mensajero);
rs.fc("fecha",fecha);
rs.fn("iddestino",destino);
rs.fcs("contenido",xb.getXml().toString());
rs.fn("cantidad",muestras.size());
rs.EndInsert();
rs.close();
cosu dc=new cosu(m);	
dc.para_file("iol_manifiestos","",rs.queryDone);
System.out.println(xb.getXml().toString());
}

/**
 * Same scheme as label numbers but with the branch number alone as base: base "01" with last
 * "01000007" gives "01000008", and no match gives "01000001".
 */
private String calcuIoManifiestoNumero()
{
iors rs=m.getIODB();
String base=m.env.getSucursal_number();
int n=1;
rs.sqlselect("Select numero from iol_manifiestos where left(numero,"+base.length()+")='"+base+"' order by numero desc limit 1");
if(rs.eof==false)
  {
  n=field.toint(rs.get("numero").substring(base.length(),base.length()+6));
  n++;
  }
rs.close();
base=base+field.padLeft(field.tostr(n),'0',6);
return base;	
}

private boolean isNumeric(String type)
{
return type.equals("int") || type.equals("tinyint") || type.equals("double") || type.equals("float") || type.equals("decimal");
}

private String getStringValue(iors rs,String name,String type)
{
String res="";
switch (type)
  {
    case "int":
    case "tinyint":
      res=field.tostr(rs.getint(name));
      break;
    case "decimal": case "float": case "double":
      res=field.tostr(rs.getdouble(name));
      break;
  }
return res;
}

/**
 * Writes one element per column of the current row; int and tinyint columns go through getint,
 * decimal, float and double through getdouble, and all others through get.
 */
private void toxml(xmlBuilder xb,String tag,iors rs)
{
xb.open(tag);
for(int x=0;x<rs.colcount;x++)
  {
  String name=rs.getfieldname(x);
  String type=rs.getfieldtype(x).toLowerCase();
  String value="";
  if(isNumeric(type)==true)
    {
    value=getStringValue(rs,name,type);
    }
  else
    {
    value=rs.get(name);
    }
  xb.d(name,value);
  }
xb.close(tag);
}

/**
 * The order element comes from the current row of the first query, followed by every matching
 * iol_ordenesdetalle row inside detalle_de_orden.
 */
private void ordenToXml(String numero,xmlBuilder xb)
{
iors rs=m.getIODB();
rs.sqlselect("Select * from iol_ordenes where numero='"+numero+"'");
toxml(xb,"orden",rs);
xb.open("detalle_de_orden");
rs.sqlselect("Select * from iol_ordenesdetalle where numero='"+numero+"'");
while(rs.eof==false)
  {
  toxml(xb,"detalle",rs);
  rs.movenext();
  }
xb.close("detalle_de_orden");
rs.close();
}


}
