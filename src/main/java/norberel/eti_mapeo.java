package norberel;

import main.myxml;
import main.xmlBuilder;

import stdfields.field;

/**
 * Holds one mapping triple with its description, stored as a mapeo XML element in which idset2
 * travels under the tag name_7.
 */
public class eti_mapeo 
{
int formato=0,idset2=0,toid=0;
String descrip="";

protected void save(xmlBuilder xml)
{
xml.open("mapeo");
xml.d("formato", formato);
xml.d("name_7", idset2);
xml.d("toid", toid);
xml.d("descrip",descrip);
xml.close("mapeo");
}

public void load(String txt)
{
myxml xml=new myxml();
xml.set(txt);
formato=xml.getint("formato");
idset2=xml.getint("name_7");
toid=xml.getint("toid");
descrip=xml.get("descrip");
}


/**
 * Empty when there is no description; otherwise values 3, 15 and 7 give "3-15-7".
 */
public String GetRemap()
{
String res="";
if(descrip.isEmpty()==true) return res;
res=field.tostr(formato)+"-"+field.tostr(idset2)+"-"+field.tostr(toid);
return res;	
}

}
