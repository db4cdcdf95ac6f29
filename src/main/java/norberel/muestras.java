/*
 * Shows a modal utility window that lists the sample labels of one order in a four-column grid,
 * with buttons to save, map, print one or all labels, and open a report. Callers run setIoMod,
 * then doInicial, then go. setIoMod passes the I/O module to the eti_orden helper that holds the
 * labels. doInicial has that helper load the order, and go builds the scene and blocks in
 * showAndWait. Clicking a row stores its index in curLine and restyles its cells. Each button
 * defers its action through dolater to process, which works on curLine or on the whole label list.
 */
package norberel;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.entorno;
import main.htable;
import main.iomod;
import main.reportAsist;

import stdfields.field;

public class muestras extends Stage
{

	double ancho = 1024;
	double anchoGrid = 950;
	
	private final BorderPane bp = new BorderPane();
	GridPane muestras = new GridPane();
	TextArea ta = new TextArea();
	/**
	 * Index of the selected label row, or -1 while none has been clicked; mapeo and imprimir do
	 * nothing at -1.
	 */
	int curLine = -1;
	
	FlowPane botonera = new FlowPane();

	protected String orden = "";
	protected String sucursal = "";
	public String lastError = "";

	String working_num_muestra = "";
	
	protected iomod iom = null;
	protected entorno env = null;
	
	/**
	 * Holds the order's labels; every grid row and every button action reads from or writes
	 * through this helper.
	 */
	eti_orden etio = new eti_orden();
	
	public void setIoMod(iomod m)
	{
		iom = m;
		env = iom.env;
		
		etio.setIoMod(m);
	}

	public void doInicial(String orden, String etiquetaMetodo,String driver)
	{
		etio.doInicial(orden, etiquetaMetodo,driver);
	}
	
	public void go()
	{
		bp.setPadding(new Insets(10, 10, 10, 10));
		this.initStyle(StageStyle.UTILITY);

		setTitle("Muestras");
		centerOnScreen();

		Scene scene = new Scene(bp, ancho, 600);
		scene.getStylesheets().add("images/iofx.css");

		initModality(Modality.APPLICATION_MODAL);
		setScene(scene);

		ta.setEditable(false);

		muestras.setPrefWidth(anchoGrid);
		muestras.getStyleClass().add("gridpane-browse");
		muestras.setPadding(new Insets(2, 2, 2, 2));
		muestras.setHgap(2);
		muestras.setVgap(2);

		displayMuestras();
		
		// Salvar
		Button sal = new Button("Salvar");
		sal.setPrefWidth(75);
		sal.setPrefHeight(20);
		sal.setOnAction(event -> dolater("Salvar"));
		
		// Mapeo
		Button mapeo = new Button("Mapeo");
		mapeo.setPrefWidth(75);
		mapeo.setPrefHeight(20);
		// Mapping is enabled only when the boot flags master parameters or the environment reports
		// developer source code.
		mapeo.setDisable( (! env.boot.IsMasterParameters) && (! env.isDeveloperSourcecode()));
		mapeo.setOnAction(event -> dolater("mapeo"));
		
		// Imprimir
		Button imp = new Button("Imprimir");
		imp.setPrefWidth(75);
		imp.setPrefHeight(20);
		imp.setOnAction(event -> dolater("imprimir"));

		// Imprimir todas
		Button impt = new Button("Imprimir todas");
		impt.setPrefWidth(150);
		impt.setPrefHeight(20);
		impt.setOnAction(event -> dolater("imprimir_todas"));
		
		// Reporte
		Button rep = new Button("Reporte");
		rep.setPrefWidth(75);
		rep.setPrefHeight(20);
		rep.setOnAction(event -> dolater("reporte"));
		
		// Botonera		
		botonera.setHgap(10);
		botonera.getChildren().add(mapeo);
		botonera.getChildren().add(sal);
		botonera.getChildren().add(imp);
		botonera.getChildren().add(impt);
		botonera.getChildren().add(rep);
		
		
		bp.setTop(botonera);
		bp.setCenter(new ScrollPane(muestras));

		ta.setPrefWidth(ancho - 20);
		ta.setPrefRowCount(1);
		bp.setBottom(ta);

		// Blocks the caller until the modal window is closed.
		showAndWait();
	}

	private void displayMuestras()
	{		
		muestras.getChildren().clear();
		int f = 0;
		
		// Column shares of the 950-pixel grid give about 332.5, 332.5, 190 and 95 pixels; the 10%
		// column holds the sample number and the 20% column holds the refer text.
		double w1 = anchoGrid * 0.35;
		double w2 = anchoGrid * 0.35;
		double w3 = anchoGrid * 0.2;
		double w4 = anchoGrid * 0.1;

		// Titulo
		
		muestras.add(createfp(-1, "#MUESTRA", w4), 0, f);
		muestras.add(createfp(-1, "SERVICIOS", w1), 1, f);
		muestras.add(createfp(-1, "TIPO DE MUESTRA", w2), 2, f);
		
		muestras.add(createfp(-1, "REFERIR", w3), 3, f);
		
		// Detalle
		ArrayList<eti_etiqueta> etiquetas = etio.getEtiquetas();
		f ++;
		for(int x=0;x<etiquetas.size();x++)
		{
			// Label x goes on grid row x+1, because row 0 holds the titles; all four cells of a
			// row share id x, so markline and unmark find them together.
			muestras.add(createfp(x, etiquetas.get(x).get_num_muestra(), w4), 0, f);
			muestras.add(createfp(x, etiquetas.get(x).getDescris(), w1), 1, f);
			muestras.add(createfp(x, etiquetas.get(x).descripMuestra, w2), 2, f);
			muestras.add(createfp(x, etiquetas.get(x).descripReferir, w3), 3, f);
			
			f ++;
		}
	}

	protected void info(String t)
	{
		// Deferred to the FX thread so the status line can be set safely from any caller.
		Platform.runLater(() -> ta.setText(t));
	}

	private void markline(int xline, String tag)
	{
		muestras.getChildren().stream().forEach(n -> {
			// Only cells whose id parses to xline change; the tag is appended to the first style
			// class, e.g. "flowpane-myfp" becomes "flowpane-myfpselline".
			if ((n.getId() != null) && (!n.getId().isEmpty()) && (xline == field.toint(n.getId())))
			{
				String cc = n.getStyleClass().get(0);
				cc = cc + tag;
				n.getStyleClass().set(0, cc);
			}
		});

	}

	private void unmark(int xline, String tag)
	{
		muestras.getChildren().stream().forEach(n -> {
			if ((n.getId() != null) && (!n.getId().isEmpty()) && (xline == field.toint(n.getId())))
			{
				String cc = n.getStyleClass().get(0);
				// Removes the tag from the first style class, restoring "flowpane-myfp" for the
				// previously selected row.
				cc = cc.replace(tag, "");
				n.getStyleClass().set(0, cc);
			}
		});

	}

	private FlowPane createfp(int f, String txt, double w)
	{
		Label l = new Label(txt);
		l.setMaxWidth(w);
		l.setWrapText(true);
		FlowPane fp = new FlowPane(l);
		
		l.setPrefWidth(w);
		
		if (f >= 0)
		{
			fp.getStyleClass().add("flowpane-myfp");
			fp.setId(field.tostr(f));
			// The previous row is unmarked before the new one is marked, so at most one row
			// carries the selection style.
			fp.setOnMousePressed((MouseEvent me) -> {
				if (!me.isConsumed())
				{
					me.consume();
					if (curLine != -1)
						unmark(curLine, "selline");
					curLine = f;
					markline(curLine, "selline");
				}
			});

		}

		return fp;
	}

	
	
	private void dolater(String msg)
	{
		// Runs the action after the current click event finishes, on the FX thread.
		Platform.runLater(() -> {
			process(msg);
		});
	}
	
	private void salvar()
	{
		etio.salvar();
		displayMuestras();
	}

	private void mapeo()
	{
		if ( curLine >= 0 )
		{
			eti_etiqueta work = etio.getEtiqueta(curLine);
			work.mapeo();
			
			displayMuestras();
		}
	}

	private void imprimir()
	{
		if ( curLine >= 0 )
		{
			eti_etiqueta work = etio.getEtiqueta(curLine);

			// A label without a sample number has not been saved yet, so printing is refused and a
			// note is shown in the status area.
			if( ! work.hasNumMuestra() )
			{
				info("Debe estar salvada para poder imprimir");
			}
			else
			{
				work.imprimir();
			}
		}	
	}

	private void imprimir_todas()
	{
		ArrayList<eti_etiqueta> etiquetas = etio.getEtiquetas();
		
		// Every label is checked before any is printed, so one unsaved label stops the whole batch
		// before anything prints.
		for (int x = 0; x < etiquetas.size(); x ++ )
		{
			if( ! etiquetas.get(x).hasNumMuestra() )
			{
				info("Debe estar salvada para poder imprimir");
				return;
			}			
		}
		
		for (int x = 0; x < etiquetas.size(); x ++ )
		{
			etiquetas.get(x).imprimir();
		}
	}
	
	private void reporte()
	{
		htable h = new htable(iom);
		// Fills a report template, injects the report stylesheet, and lets eti_orden add the
		// order's rows before the HTML is handed to reportAsist.
		h.loadmac("rep_tiempos.html", "ordenes");
		h.replace("_style_", iom.env.file_get_resource("/images/reporte2.css"));
		h.handreport();
		
		etio.getRepo(h);
		
		// report
		reportAsist ra = new reportAsist(iom);
		ra.startReport();
		ra.setdirect(true);
		ra.setBodyHtml(h.get());
		ra.endReport();
		ra.go();
	}
	
	private void process(String msg)
	{
		
		// The keys match the strings passed by the button handlers in go; an unknown key does
		// nothing.
		if ( msg.equals("Salvar") )
		{
			salvar();
		}
	
		if ( msg.equals("mapeo") )
		{
			mapeo();
		}

		if ( msg.equals("imprimir") )
		{
			imprimir();
		}

		if ( msg.equals("imprimir_todas") )
		{
			imprimir_todas();
		}
		
		if ( msg.equals("reporte") )
		{
			reporte();
		}
		
	}
	
	
}
