/*
 * The start: reads the settings (the file the system property iolab.cnf names, else
 * iolab.properties) and opens the window the first argument names:
 * checkin | checkout | control | muestras <orden> [metodo] [driver]
 */
package main;

import javafx.application.Platform;
import javafx.stage.Screen;

import norberel.checkin;
import norberel.checkout;
import norberel.dlgserctrlocal;
import norberel.muestras;

public class inicio {

	public static iomod cargar(String archivo)
	{
		return new iomod(new entorno(archivo));
	}

	public static void main(String[] args)
	{
		if(args.length==0)
		{
			System.out.println("Uso: checkin | checkout | control | muestras <orden> [metodo] [driver]");
			return;
		}
		iomod m=cargar(System.getProperty("iolab.cnf","iolab.properties"));
		Platform.startup(()->{});
		Platform.runLater(()->{
			m.env.screenWidth=Screen.getPrimary().getVisualBounds().getWidth();
			if(args[0].equals("checkin"))new checkin(m).go();
			if(args[0].equals("checkout"))new checkout(m).go();
			if(args[0].equals("control"))new dlgserctrlocal(m).go();
			if(args[0].equals("muestras"))
			{
				muestras w=new muestras();
				w.setIoMod(m);
				w.doInicial(args.length>1?args[1]:"",args.length>2?args[2]:"",args.length>3?args[3]:"");
				w.go();
			}
			Platform.exit();
		});
	}
}
