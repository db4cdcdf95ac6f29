/*
 * Makes an HTML page of a report body, saves it in the reports folder and, when direct, shows it
 * in a window.
 */
package main;

import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class reportAsist {
	private iomod m=null;
	private boolean direct=false;
	private String cuerpo="";
	private String html="";

	public reportAsist(iomod m)
	{
		this.m=m;
	}

	public void startReport()
	{
		cuerpo="";
		html="";
	}

	public void setdirect(boolean d)
	{
		direct=d;
	}

	public void setBodyHtml(String h)
	{
		cuerpo=h;
	}

	public void endReport()
	{
		html="<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n"+cuerpo+"</body></html>\n";
	}

	public void go()
	{
		String archivo=m.env.getCarpeta("reportes")+"/reporte_"+new stdfields.dfield().GetFecha("yyyyMMdd_HHmmss_SSS")+".html";
		m.env.file_put_contents(archivo,html);
		if(!direct)return;
		WebView wv=new WebView();
		wv.getEngine().loadContent(html);
		Stage s=new Stage();
		s.setTitle("Reporte "+archivo);
		s.setScene(new Scene(wv,900,600));
		s.show();
	}
}
