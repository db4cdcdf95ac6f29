/*
 * Models one specimen label of an order: a sample type, a referral, check-in and manifest state,
 * and a list of eti_servicio entries. All of it is serialized into one XML document kept in the
 * etiqueta column of iol_ordenesmuestras. save inserts a row with a newly numbered num_muestra the
 * first time and updates that row afterwards, while load rebuilds the object from the stored XML.
 * The workflow steps checkIn, markEquipoProceso, markValidado and checkOut pass dates down to each
 * service and then save. Printing fills either a raw printer template or a javaprint layout from
 * the parent order's data.
 */
package norberel;

import java.util.ArrayList;

import main.cosu2;
import main.dialogos;
import main.htable;
import main.iors;
import main.javaprint;
import main.myxml;
import main.xmlBuilder;

import stdfields.dfield;
import stdfields.field;

public class eti_etiqueta
{
protected eti_orden padre=null;
private String num_muestra="";
protected int idmuestra=0;
protected int referir=1; 
protected String descripReferir="";
protected String descripMuestra="";
private ArrayList<eti_servicio> servicios=new ArrayList<>();
/**
 * True while the label has unsaved changes; set by the constructor and addServicio, cleared by
 * save, and after load true only when num_muestra is still empty.
 */
protected boolean actualizar=false;
private String db="";
protected boolean vaIndependiente=false;
/**
 * Holds "s" once checkIn has run; hasCheckIn tests for exactly that value.
 */
private String checkin="n";
/**
 * Number of the manifest the label was checked out on; empty means not checked out, and checkIn
 * empties it again.
 */
private String manifiesto="";
/**
 * Passed to ser_extraxml.getMapeo when a service is added, so labels with different ordinals can
 * get different mappings for the same service code.
 */
int ordinal=0;  


eti_etiqueta(eti_orden p,int idmuestra,String descripMuestra,int referir,String descripReferir)
{
padre=p;
this.idmuestra=idmuestra;
this.descripMuestra=descripMuestra;
actualizar=true;
this.referir=referir;
this.descripReferir=descripReferir;
// Only the prefixes P and M, in either case, set db; prefix "p" becomes "P" and selects iomdb_15,
// and any other prefix leaves db empty.
String xx=padre.env.getInf().prefijo_etiqueta;
xx=xx.toUpperCase();
if(xx.equals("P")) db="iomdb_15";
if(xx.equals("M")) db="metro";
}

public String get_num_muestra()
{
return num_muestra;
}

/**
 * Exact, case-sensitive comparison of service codes; c must not be null because equals is called
 * on it.
 */
public boolean hasServicio(String c)
{
for(int x=0;x<servicios.size();x++)
  {
  if(c.equals(servicios.get(x).codser)==true) return true;
  }
return false;
}

/**
 * Reads the service's extraxml column and asks for the mapping at this label's ordinal; when one
 * exists it is loaded into the new entry and its description replaces the one passed in. An entry
 * with the same code is not looked for, so adding a code twice gives two entries.
 */
public void addServicio(String codser,String descrip)
{
iors rs=padre.env.getIODB(false);
rs.sqlselect("Select * from iol_servicios where codser='"+codser+"'");
ser_extraxml se=new ser_extraxml(rs.get("extraxml"));
String mapa=se.getMapeo(ordinal);
rs.close();
eti_servicio tmp=new eti_servicio(this,codser,descrip);
if(mapa.isEmpty()==false) 
  {
  tmp.mapeo.load(mapa);
  tmp.descrip=tmp.mapeo.descrip;
  }
servicios.add(tmp);
actualizar=true;
}

/**
 * Takes the highest stored number with prefix plus branch, reads the six digits after that base
 * and adds one: base "P01" with last "P01000041" gives "P01000042", and no match gives
 * "P01000001". The zero padding keeps text order equal to numeric order.
 */
private String calcuIoEtiquetaNumero()
{
iors rs=padre.env.getIODB(false);
String base=padre.env.getInf().prefijo_etiqueta+padre.env.getSucursal_number();
int n=1;
rs.sqlselect("Select num_muestra from iol_ordenesmuestras where left(num_muestra,"+base.length()+")='"+base+"' order by num_muestra desc limit 1");
if(rs.eof==false)
  {
  n=field.toint(rs.get("num_muestra").substring(base.length(),base.length()+6));
  n++;
  }
rs.close();
base=base+field.padLeft(field.tostr(n),'0',6);
return base;	
}

/**
 * True when a row with the current num_muestra already exists in iol_ordenesmuestras.
 */
boolean hasNumMuestra()
{
iors rs=padre.env.getIODB(false);
rs.sqlselect("Select id from iol_ordenesmuestras where num_muestra='"+num_muestra+"'");
boolean eof=rs.eof;
rs.close();
return eof!=true;
}

protected boolean hasCheckIn()
{
return checkin.equals("s");
}

protected boolean hasCheckOut()
{
return manifiesto.isEmpty()==false;
}

protected void save()
{
// An empty number means the label was never stored, so a number is assigned before the XML is
// built and the XML carries it. The insert writes no checkin or manifiesto columns; only the
// update path does.
if(num_muestra.isEmpty()==true) 
  {	
  num_muestra=calcuIoEtiquetaNumero();
  String xml=getXml();
  iors rs=padre.env.getIODB(false);
  rs.BeginInsert("iol_ordenesmuestras");
  rs.fc("num_muestra",num_muestra);
  rs.fc("orden",padre.orden);
  rs.fn("referir",referir);
  rs.fcs("etiqueta",xml);
  rs.EndInsert();
  // After either write, the executed statement text from queryDone is passed to cosu2.para_file.
  cosu2 dc=new cosu2(padre.env,padre.useWeb());
  dc.para_file("iol_ordenesmuestras", "", rs.queryDone);
  rs.close();
  }
else
  {
  String xml=getXml();
  iors rs=padre.env.getIODB(false);
  rs.BeginUpdate("iol_ordenesmuestras");
  rs.fcs("etiqueta",xml);
  rs.fc("checkin", checkin);
  rs.fc("manifiesto", manifiesto);
  rs.EndUpdate("where num_muestra='"+num_muestra+"'");
  cosu2 dc=new cosu2(padre.env,padre.useWeb());
  dc.para_file("iol_ordenesmuestras", "", rs.queryDone);
  rs.close();
  }
actualizar=false;
}

protected String getXml()
{
xmlBuilder xml=new xmlBuilder(true);
getXml(xml);
return xml.getXml().toString();
}

protected void getXml(xmlBuilder xml)
{
xml.open("etiqueta");
// Version 1 is written; load reads the version tag but does not act on it.
xml.d("version",1);
xml.d("num_muestra",num_muestra);
xml.d("manifiesto",manifiesto);
xml.d("checkin",checkin);
xml.d("idmuestra",idmuestra);
xml.d("descripMuestra",descripMuestra);
xml.d("referir",referir);
xml.d("descripReferir",descripReferir);
xml.d("db",db);
xml.d("ordinal",ordinal);
for(int x=0;x<servicios.size();x++) servicios.get(x).save(xml);
xml.close("etiqueta");
}

public void load(String txt)
{
myxml xml=new myxml();
xml.set(txt);
xml.getint("version");
idmuestra=xml.getint("idmuestra");
num_muestra=xml.get("num_muestra");
manifiesto=xml.get("manifiesto");
checkin=xml.get("checkin");
descripMuestra=xml.get("descripMuestra");
referir=xml.getint("referir");
descripReferir=xml.get("descripReferir");
db=xml.get("db");
ordinal=xml.getint("ordinal");
// Services are appended to the current list, which load does not clear, so loading into a label
// that already holds services keeps the old ones.
xml.foreach("servicio");
while(xml.hasnext()) 
  {
  String tmp=xml.getnext();
  eti_servicio es=new eti_servicio(this,"","");
  es.load(tmp);
  servicios.add(es);
  }
actualizar=num_muestra.isEmpty();
}

public String getDescris()
{
String res="";
for(int x=0;x<servicios.size();x++)
  {
  if(x>=1) res=res+"\n";
  res=res+servicios.get(x).descrip;
  }
return res;
}

public boolean oneService()
{
return servicios.size()==1;
}

public String getCodSers()
{
String res="";
for(int x=0;x<servicios.size();x++)
  {
  if(x>=1) res=res+",";
  res=res+servicios.get(x).codser;
  }
return res;
}

/**
 * With services (Alpha, X1) and (Beta, X2) this gives "Alpha-X1,Beta-X2", while getDescris gives
 * "Alpha" and "Beta" on separate lines and getCodSers gives "X1,X2".
 */
public String getForDividir()
{
String res="";
for(int x=0;x<servicios.size();x++)
  {
  if(x>=1) res=res+",";
  res=res+servicios.get(x).descrip+"-"+servicios.get(x).codser;
  }
return res;
}

/**
 * Removes only the first entry with the given code; later entries with that code stay.
 */
public void remove(String c)
{
for(int x=0;x<servicios.size();x++)
  {
  if(servicios.get(x).codser.equals(c)==true)
    {
    servicios.remove(x);
    break;
    }
  }
}

/**
 * Returns null when no service is chosen. Otherwise the new label shares sample and referral, gets
 * " (clone)" added to its description, holds only the chosen service and has no number, so its
 * first save assigns a fresh one; its ordinal is still 0 when that service's mapping is looked up.
 */
public eti_etiqueta xclone()
{
eti_etiqueta nueva=null;
eti_servicio tmp=chooseServicio();
if(tmp==null) return nueva;
nueva=new eti_etiqueta(padre,idmuestra,descripMuestra+" (clone)",referir,descripReferir);
nueva.addServicio(tmp.codser,tmp.descrip);
return nueva;
}

public eti_servicio chooseServicio()
{
eti_servicio tmp=null;
if(servicios.size()>1)
  {
  // Checkboxes are keyed by description, so services with equal descriptions share one box; the
  // first service in list order whose box is checked is returned, and null if none is checked or
  // the dialog is cancelled.
  dialogos d=new dialogos("¿Mapear cual servicio?",400,200);
  d.okbutton();
  for(int x=0;x<servicios.size();x++) d.parCheck(servicios.get(x).descrip,false);
  d.showAndWait();
  if(d.wasOk==false) return null;
  for(int x=0;x<servicios.size();x++)
    {
    boolean r=d.getValueBoolean(servicios.get(x).descrip);
    if(r) 
      {
      tmp=servicios.get(x);
      break;
      }
    }
  }
else
  {
  // Reached with zero or one entry; with zero, get(0) throws IndexOutOfBoundsException, so callers
  // need at least one service.
  tmp=servicios.get(0);
  }
return tmp;
}

public void mapeo()
{
eti_servicio tmp=chooseServicio();
if(tmp!=null) tmp.doRemap_old();	
}

private boolean printOneEtiqueta(String paciente,String numero,String fecha,String hora,String xcodproce,String nameproce,String edad,String genero)
{
boolean ok=true;
// The raw branch needs both method and driver set; if both are set but the method is not
// "rawprint", nothing is printed and true is returned.
if(padre.etiquetaMetodo.isEmpty()==false && padre.driver.isEmpty()==false)
  {	
  if(padre.etiquetaMetodo.equals("rawprint")==true)
    {
    String filename="machote_etiqueta.txt";
    String driver=padre.driver;
    if(driver.equals("godex")==true) filename="machote_etiqueta_godex.txt";
    if(driver.equals("intermec")==true) filename="machote_etiqueta_intermec.txt";
    if(driver.equals("tsc")==true) filename="machote_etiqueta_tsc.txt";
    if(driver.equals("tsc tpp244ce")==true) filename="machote_etiqueta_tsc_tpp244ce.txt";
    if(driver.equals("bixolon")==true) filename="machote_etiqueta_bixolon.txt";
    if(driver.equals("3nstartlpt005")==true) filename="machote_etiqueta_3nstartlpt005.txt";
    String xx=padre.env.file_get_contents(padre.env.getOwnerLib()+"/"+filename);
    // A template containing [lf] has its real line breaks removed and each [lf] turned into a line
    // break, so line breaks are explicit in it.
    if(xx.indexOf("[lf]")>=0)
      {
      xx=xx.replace("\n","");
      xx=xx.replace("[lf]","\n");	
      }

    // Shortens the order number by parsing characters 4 to 8 of the part after the hyphen:
    // "S1-123400042" gives "00042", so 42 and "S1-42". That part must be at least nine characters
    // long, or substring throws.
    String reduce=numero;
    String[] tmp=numero.split("-");
    if(tmp.length==2)
      {
      String conse=tmp[1].substring(4,9);
      int n=field.toint(conse);
      reduce=tmp[0]+"-"+field.tostr(n);	
      }

    // Hyphens become the digit 7, so "S1-42" prints as "S1742".
    String on1=numero.replace("-","7");
    xx=xx.replace("_bcon_",on1); //numbercode
    String on2=reduce.replace("-","7");
    xx=xx.replace("_bcon2_",on2); //numbercode simplificado
    xx=xx.replace("_barcode_",num_muestra);
    xx=xx.replace("_dm_",descripMuestra);
    xx=xx.replace("_iddm_",field.tostr(idmuestra));

    xx=xx.replace("_barcodereduce_",num_muestra);
    xx=xx.replace("_legible_",numero);//numero_orden_legible
    xx=xx.replace("_fecha_",fecha);
    xx=xx.replace("_hora_",hora);
    xx=xx.replace("_paciente_",paciente);
    xx=xx.replace("_codproce_",xcodproce);
    xx=xx.replace("_nameproce_",nameproce);
    
    xx=xx.replace("_extra_","");
    xx=xx.replace("_edad_",edad);
    genero=genero.replace("I", "");
    xx=xx.replace("_genero_",genero  );

    String res=padre.env.rawprint("etiquetas",xx);
    // rawprint returning any non-empty text counts as a failed print.
    if(res.isEmpty()==false) ok=false;
    }
  }
else
  {
  javaprint jp=new javaprint(padre.env,"iolab_etiquetas.xml");
  jp.add("paciente",paciente);
  jp.add("fecha",fecha);
  jp.add("hora",hora);
  jp.add("codigo de barra",num_muestra);
  jp.add("orden",numero);
  jp.add("_codproce_",xcodproce);
  jp.add("_nameproce_",nameproce);
  jp.loadcnf();
  if(padre.iom!=null) jp.print(padre.iom);
  }
return ok;
}


public void imprimir()
{	
// Reads the order by number for age, gender, procedure and patient; the patient name is
// upper-cased and cut to 30 characters before the urgency prefix.
iors rs=padre.env.getIODB(false);
rs.sqlselect("Select * from iol_ordenes where numero='"+padre.orden+"'");
String edad=rs.get("edad");
String genero=rs.get("genero");
String codproce=rs.get("codproce");
String pac=rs.get("paciente").toUpperCase();
if(pac.length()>30) pac=pac.substring(0,30);
// An urgente value below 3 marks the patient with "U ", so the printed name can reach 32
// characters.
if(rs.getint("urgente")<3) pac="U "+pac;
dfield df=new dfield();
String fecha=df.GetFecha("dd/MM/yyyy");
String hora=df.GetFecha("hh:mm aa");
// Looks up descrip in the iol_ordenes row whose id equals codproce, cut to 10 characters.
rs.sqlselect("Select descrip from iol_ordenes where id="+codproce);
String nameproce=rs.get("descrip");
if(nameproce.length()>10) nameproce=nameproce.substring(0,10);
rs.close();
printOneEtiqueta(pac,padre.orden,fecha,hora,codproce,nameproce,edad, genero);
}

public void checkIn()
{
dfield df=new dfield();
String ahora=df.GetFecha("yyyy-MM-dd HH:mm:ss");
iors rs=padre.env.getIODB(false);
rs.sqlselect("Select fecingreso from iol_ordenes where numero='"+padre.orden+"'");
// The order's entry date is cut to the length of the "yyyy-MM-dd HH:mm:ss" timestamp, 19
// characters, so both dates reach the services in the same form.
String fechaOrden=rs.getdate("fecingreso").substring(0,ahora.length());
for(int x=0;x<servicios.size();x++) servicios.get(x).checkIn(fechaOrden,ahora,manifiesto.isEmpty()==false);
rs.close();
checkin="s";
// A label that had been checked out on a manifest is back in: the manifest is cleared and the
// referral is recomputed from the first service.
if(manifiesto.isEmpty()==false) 
  {
  manifiesto="";
  referir=servicios.get(0).findReferir();
  }
save();
}

public void getInfo(StringBuilder sb)
{
iors rs=padre.env.getIODB(false);
rs.sqlselect("Select fecingreso from iol_ordenes where numero='"+padre.orden+"'");
// An order missing from this database adds one notice line and no service details.
if(rs.eof)
  {
  sb.append("ORDEN "+padre.orden+", NO ESTA PRESENTE EN ESTA BASE DE DATOS\n");
  rs.close();
  return;
  }
rs.close();
for(int x=0;x<servicios.size();x++) servicios.get(x).getInfo(sb);	
}

public void markEquipoProceso(boolean inicio)
{
dfield df=new dfield();
String ahora=df.GetFecha("yyyy-MM-dd HH:mm:ss");
iors rs=padre.env.getIODB(false);
rs.sqlselect("Select fecingreso from iol_ordenes where numero='"+padre.orden+"'");
String fechaOrden=rs.getdate("fecingreso").substring(0,ahora.length());
for(int x=0;x<servicios.size();x++) 
  {
  servicios.get(x).markEquipoProceso(inicio,fechaOrden, ahora);
  }
rs.close();
save();
}

public void markValidado(String codser,String ahora)
{
iors rs=padre.env.getIODB(false);
rs.sqlselect("Select fecingreso from iol_ordenes where numero='"+padre.orden+"'");
String fechaOrden=rs.getdate("fecingreso").substring(0,ahora.length());
for(int x=0;x<servicios.size();x++) 
  {
  if(codser.equals(servicios.get(x).codser)==true)
    {
    // save runs once per service with a matching code, using the user id and branch number reached
    // through padre.iom.
    servicios.get(x).markValidado(fechaOrden,ahora,padre.iom.env.usr.id,padre.iom.env.getSucursal_number());
    save();
    }
  }
rs.close();
}

protected void checkOut(String numero,String fecha)
{
for(int x=0;x<servicios.size();x++) 
  {
  servicios.get(x).checkOut(fecha);
  }
// Setting the manifest number makes hasCheckOut true until checkIn clears it.
manifiesto=numero;
save();	
}

public void getCodSers(ArrayList<String> lista)
{
for(int x=0;x<servicios.size();x++) lista.add(servicios.get(x).codser);
}

/**
 * Asks each service in order and returns the first non-empty result, or empty if none has one.
 */
public String GetRemap(String codser)
{
String res="";
int x=0;
while(x<servicios.size() && res.isEmpty()==true)
  {
  res=servicios.get(x).GetRemap(codser);
  x++;
  }
return res;
}

public void getRepo(htable hh)
{
for(int x=0;x<servicios.size();x++)
  {
  servicios.get(x).getRepo(hh);
  }
}

}
