/*
 * Keeps the statements that changed the database in the branch's sync file, one per line, to be
 * run again on another server.
 */
package main;

public class cosu2 {
	protected entorno env=null;

	public cosu2(entorno e,boolean web)
	{
		this.env=e;
	}

	public void para_file(String tabla,String extra,String sql)
	{
		if(sql.isEmpty())return;
		String archivo=env.getCarpeta("sync")+"/sync_"+env.getSucursal_number()+".sql";
		try (java.io.FileWriter fw=new java.io.FileWriter(archivo,java.nio.charset.StandardCharsets.UTF_8,true))
		{
			fw.write(sql.replace("\n","\\n")+";\n");
		} catch (Exception e)
		{
			System.out.println("No se pudo escribir "+archivo+": "+e.getMessage());
		}
	}
}
