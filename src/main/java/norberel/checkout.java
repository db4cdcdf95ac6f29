/*
 * Builds a modal two-tab window for assembling an outgoing manifest of samples and for browsing
 * manifests saved in the last 15 days. On the first tab, each 8-character sample number typed is
 * checked through eti_orden: it must exist, match the chosen destination, be checked in and not
 * yet checked out. An accepted sample is added to muestras, and both the manifest grid and the
 * pending list on the right are redrawn, with the pending list leaving out anything already in
 * muestras. Every button posts a command string through dolater to process, which then runs
 * quitar, salvar, usb or imprimir. On the second tab, a selected manifest row can be copied as an
 * XML file to a chosen drive or printed from an HTML template.
 */
package norberel;

import java.io.File;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraintsBuilder;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import main.htable;
import main.iomod;
import main.iors;
import main.myxml;
import main.reportAsist;

import stdfields.dfield;
import stdfields.field;

public class checkout extends Stage {

    /**
     * Scene width in pixels; the grid widths below are derived from it.
     */
    double ancho = 1024;
    /**
     * Set in go to 70% of ancho, which is 716.8 for a width of 1024.
     */
    double anchoGrid = 0;

    BorderPane bp = new BorderPane();
    GridPane mani = new GridPane();
    GridPane his_mani = new GridPane();
    GridPane pendiente = new GridPane();

    /**
     * Samples accepted into the manifest being built, in display order, so list index x is shown
     * on grid row x+1 under id x.
     */
    protected ArrayList<infoDespli> muestras = new ArrayList<>();

    TextArea ta = new TextArea();

    /**
     * Selected row in mani, stored as an index into muestras; -1 means no selection.
     */
    int curLine = -1;
    /**
     * Selected row id in the pending list; -1 means no selection.
     */
    int curLine2 = -1;
    /**
     * Selected grid row in his_mani, where row 0 is the header; -1 means no selection.
     */
    int curLine3 = -1;

    FlowPane botonera = new FlowPane();
    TextField mensajero = new TextField();
    ComboBox<String> destinos = new ComboBox<>();
    iomod m = null;
    TextField num_muestra = new TextField();
    /**
     * While true, the num_muestra text listener ignores changes, so clearing the field does not
     * start a lookup.
     */
    boolean sordo = false;
    /**
     * Id of the selected destination, taken from the combo box; -1 until one is picked, and
     * loadPendientes then shows every destination.
     */
    int destino = -1;

    TabPane main = new TabPane();
    Tab confeccion = new Tab();
    Tab historico = new Tab();

    FlowPane his_botonera = new FlowPane();
    BorderPane his_bp = new BorderPane();
    TextArea his_ta = new TextArea();

    public checkout(iomod m) {
        this.m = m;
    }

    /**
     * Builds both tabs, loads the destination list, pending samples and history, then blocks in
     * showAndWait until the window closes.
     */
    public void go() {
        bp.setPadding(new Insets(10, 10, 10, 10));
        setTitle("Manifiesto de salida (checkout)");
        centerOnScreen();

        confeccion.setText("Confeccion");
        historico.setText("Historico");
        main.getTabs().add(confeccion);
        main.getTabs().add(historico);
        Scene scene = new Scene(main, ancho, 600);
        scene.getStylesheets().add("images/iofx.css");

        // Modality has to be set before the stage is first shown, so it is set here ahead of
        // showAndWait.
        initModality(Modality.APPLICATION_MODAL);
        setScene(scene);

        ta.setEditable(false);

        // With ancho 1024, mani gets 716.8 - 40 = 676.8 and pendiente gets 1024 - 716.8 = 307.2 as
        // preferred widths.
        anchoGrid = ancho * 0.7;

        mani.setPrefWidth(anchoGrid - 40);
        mani.getStyleClass().add("gridpane-browse");
        mani.setPadding(new Insets(2, 2, 2, 2));
        mani.setHgap(2);
        mani.setVgap(2);
        // The four columns take 20, 20, 30 and 30 percent, adding up to 100 and matching the
        // Muestra, Orden, Paciente and Descripcion headers.
        mani.getColumnConstraints().add(0, ColumnConstraintsBuilder.create().percentWidth(20).build());
        mani.getColumnConstraints().add(1, ColumnConstraintsBuilder.create().percentWidth(20).build());
        mani.getColumnConstraints().add(2, ColumnConstraintsBuilder.create().percentWidth(30).build());
        mani.getColumnConstraints().add(3, ColumnConstraintsBuilder.create().percentWidth(30).build());

        pendiente.setPrefWidth(ancho - anchoGrid);
        pendiente.getStyleClass().add("gridpane-browse");
        pendiente.setPadding(new Insets(2, 2, 2, 2));
        pendiente.setHgap(2);
        pendiente.setVgap(2);
        pendiente.getColumnConstraints().add(0, ColumnConstraintsBuilder.create().percentWidth(100).build());

        Button quitar = new Button("Quitar");
        quitar.setPrefWidth(75);
        quitar.setPrefHeight(20);
        quitar.setOnAction((ActionEvent e) -> {
            dolater("quitar");
        });

        Button sal = new Button("Salvar");
        sal.setPrefWidth(75);
        sal.setPrefHeight(20);
        sal.setOnAction((ActionEvent e) -> {
            dolater("salvar");
        });

        Button usb = new Button("Usb");
        usb.setPrefWidth(75);
        usb.setPrefHeight(20);
        usb.setOnAction((ActionEvent e) -> {
            dolater("usb");
        });

        Button imp = new Button("Imprimir");
        imp.setPrefWidth(75);
        imp.setPrefHeight(20);
        imp.setOnAction((ActionEvent e) -> {
            dolater("imprimir");
        });

        // Fills the destination combo with entries of the form "descrip-id" for every iol_referir
        // row whose id is above 1, sorted by description without regard to case.
        iors rs = m.getIODB();
        rs.sqlselect("Select * from iol_referir where id>1 order by lower(descrip)");
        while (!rs.eof) {
            String tmp = rs.get("descrip") + "-" + rs.get("id");
            destinos.getItems().add(tmp);
            rs.movenext();
        }
        rs.close();
        // At this point destino is still -1, so pending samples for every destination are listed.
        loadPendientes();

        // The id is the last piece after splitting on '-', so a hyphen inside the description does
        // no harm: "Lab-Norte-7" splits into three pieces and gives 7.
        destinos.getSelectionModel().selectedIndexProperty().addListener((ov, oldValue, newValue) -> {
            String xx = destinos.getSelectionModel().getSelectedItem();
            String[] tmp = xx.split("-");
            destino = field.toint(tmp[tmp.length - 1]);
            loadPendientes();
        });

        botonera.getChildren().add(new Label("MENSAJERO"));
        botonera.getChildren().add(mensajero);
        botonera.getChildren().add(new Label("DESTINO"));
        botonera.getChildren().add(destinos);
        botonera.getChildren().add(new Label("MUESTRA"));
        botonera.getChildren().add(num_muestra);
        botonera.getChildren().add(quitar);
        botonera.getChildren().add(sal);

        // A lookup runs only once the text is exactly 8 characters long. Each failed check shows a
        // message and clears the field, and the checks run in order: sample found, destination
        // chosen, destination matches, checked in, not yet checked out, not already in the list.
        num_muestra.textProperty().addListener((ov, oldValue, newValue) -> {
            if (!sordo) {
                String n = newValue;
                if (n.length() == 8) {
                    info("");
                    eti_orden etio = new eti_orden();
                    etio.setIoMod(m);
                    // doInicial2 loads the sample, and a non-empty lastError afterwards means it
                    // could not be found.
                    etio.doInicial2(n);
                    if (!etio.lastError.isEmpty()) {
                        info("Muestra no aparece");
                        clearNumMuestra();
                        return;
                    }
                    if (destino < 0) {
                        info("Debe seleccionar el destino");
                        clearNumMuestra();
                        return;
                    }

                    if (etio.getDestino() != destino) {
                        info("ERROR ESTA MUESTRA NO TIENE ESE DESTINO");
                        clearNumMuestra();
                        return;
                    }
                    if (etio.hasCheckIn() == false) {
                        info("ERROR LA MUESTRA NO HA PASADO POR CHECK IN");
                        clearNumMuestra();
                        return;
                    }
                    if (etio.hasCheckOut() == true) {
                        info("ERROR YA RECIBIO UN CHECKOUT");
                        clearNumMuestra();
                        return;
                    }

                    infoDespli tmp = new infoDespli();
                    etio.fillCheckDespli(tmp);

                    // Duplicates are found by comparing num_muestra, and the loop stops at the
                    // first match.
                    boolean found = false;
                    for (int x = 0; x < muestras.size() && !found; x++) {
                        found = tmp.num_muestra.equals(muestras.get(x).num_muestra);
                    }
                    if (!found) {
                        muestras.add(tmp);
                        clearNumMuestra();
                        // The redraw is deferred so it runs after the listener has returned, and
                        // focus goes back to the entry field for the next scan.
                        Platform.runLater(() -> {
                            despliMuestras();
                            loadPendientes();
                            num_muestra.requestFocus();
                        });
                    } else {
                        info("Ya la incluyo");
                        clearNumMuestra();
                    }
                }
            }
        });

        bp.setTop(botonera);
        // The manifest grid sits in the center and the pending list on the right, each wrapped in
        // a ScrollPane so long lists can scroll.
        bp.setCenter(new ScrollPane(mani));
        bp.setRight(new ScrollPane(pendiente));

        ta.setPrefWidth(ancho - 20);
        ta.setPrefRowCount(1);
        bp.setBottom(ta);

        confeccion.setContent(bp);

        // PORCION DE LA PARTE DEL HISTORICO
        his_mani.setPrefWidth(anchoGrid - 40);
        his_mani.getStyleClass().add("gridpane-browse");
        his_mani.setPadding(new Insets(2, 2, 2, 2));
        his_mani.setHgap(2);
        his_mani.setVgap(2);
        // Five equal columns of 20 percent each, for Numero, Fecha, Mensajero, Destino and
        // Cantidad.
        his_mani.getColumnConstraints().add(0, ColumnConstraintsBuilder.create().percentWidth(20).build());
        his_mani.getColumnConstraints().add(1, ColumnConstraintsBuilder.create().percentWidth(20).build());
        his_mani.getColumnConstraints().add(2, ColumnConstraintsBuilder.create().percentWidth(20).build());
        his_mani.getColumnConstraints().add(3, ColumnConstraintsBuilder.create().percentWidth(20).build());
        his_mani.getColumnConstraints().add(4, ColumnConstraintsBuilder.create().percentWidth(20).build());

        loadHistorico();

        his_ta.setPrefWidth(ancho - 20);
        his_ta.setPrefRowCount(1);
        his_bp.setCenter(his_mani);

        his_botonera.getChildren().add(usb);
        his_botonera.getChildren().add(imp);
        his_bp.setTop(his_botonera);

        his_bp.setBottom(his_ta);

        historico.setContent(his_bp);

        // Blocks the caller until the window is closed, because the stage is application-modal.
        showAndWait();
    }

    /**
     * The flag is raised only while the text is cleared, because setText fires the text listener
     * at once; with sordo true, that listener skips the empty value.
     */
    private void clearNumMuestra() {
        Platform.runLater(() -> {
            sordo = true;
            num_muestra.setText("");
            sordo = false;
            num_muestra.requestFocus();
        });
    }

    /**
     * Writes the message to the history tab's status area on the FX thread.
     */
    protected void his_info(String t) {
        Platform.runLater(() -> {
            his_ta.setText(t);
        });
    }

    /**
     * Writes the message to the first tab's status area on the FX thread.
     */
    protected void info(String t) {
        Platform.runLater(() -> {
            ta.setText(t);
        });
    }

    /**
     * Defers a command to a later FX pulse, so the button's action handler returns before the work
     * is done.
     */
    private void dolater(String msg) {
        Platform.runLater(() -> {
            process(msg);
        });

    }

    /**
     * Every cell in a row shares the same id, so the whole row is highlighted. The tag is added to
     * the end of the first style class, turning "flowpane-myfp" into "flowpane-myfpselline".
     * Header cells have no id and are skipped.
     */
    private void markline(int xline, String tag) {
        mani.getChildren().stream().forEach(n -> {
            if (n.getId() != null) {
                if (!n.getId().isEmpty()) {
                    if (xline == field.toint(n.getId())) {
                        String cc = n.getStyleClass().get(0);
                        cc = cc + tag;
                        n.getStyleClass().set(0, cc);
                    }
                }
            }
        });
    }

    /**
     * Undoes markline by removing the tag from the first style class of every cell whose id
     * matches xline.
     */
    private void unmark(int xline, String tag) {
        mani.getChildren().stream().forEach(n -> {
            if (n.getId() != null) {
                if (!n.getId().isEmpty()) {
                    if (xline == field.toint(n.getId())) {
                        String cc = n.getStyleClass().get(0);
                        cc = cc.replace(tag, "");
                        n.getStyleClass().set(0, cc);
                    }
                }
            }
        });

    }

    /**
     * Works like markline, but on the pending list grid.
     */
    private void markline2(int xline, String tag) {
        pendiente.getChildren().stream().forEach(n -> {
            if (n.getId() != null) {
                if (!n.getId().isEmpty()) {
                    if (xline == field.toint(n.getId())) {
                        String cc = n.getStyleClass().get(0);
                        cc = cc + tag;
                        n.getStyleClass().set(0, cc);
                    }
                }
            }
        });
    }

    /**
     * Works like unmark, but on the pending list grid.
     */
    private void unmark2(int xline, String tag) {
        pendiente.getChildren().stream().forEach(n -> {
            if (n.getId() != null) {
                if (!n.getId().isEmpty()) {
                    if (xline == field.toint(n.getId())) {
                        String cc = n.getStyleClass().get(0);
                        cc = cc.replace(tag, "");
                        n.getStyleClass().set(0, cc);
                    }
                }
            }
        });

    }

    /**
     * Works like markline, but on the history grid.
     */
    private void markline3(int xline, String tag) {
        his_mani.getChildren().stream().forEach(n -> {
            if (n.getId() != null) {
                if (!n.getId().isEmpty()) {
                    if (xline == field.toint(n.getId())) {
                        String cc = n.getStyleClass().get(0);
                        cc = cc + tag;
                        n.getStyleClass().set(0, cc);
                    }
                }
            }
        });
    }

    /**
     * Works like unmark, but on the history grid.
     */
    private void unmark3(int xline, String tag) {
        his_mani.getChildren().stream().forEach(n -> {
            if (n.getId() != null) {
                if (!n.getId().isEmpty()) {
                    if (xline == field.toint(n.getId())) {
                        String cc = n.getStyleClass().get(0);
                        cc = cc.replace(tag, "");
                        n.getStyleClass().set(0, cc);
                    }
                }
            }
        });

    }

    /**
     * Wraps a node in a cell pane for mani. A negative f makes a plain header cell with no id,
     * style or click handler. Otherwise a click clears the old curLine highlight, stores f and
     * highlights row f. The event is consumed so the same press is handled only once.
     */
    private FlowPane createfp(int f, Node n) {

        FlowPane fp = new FlowPane(n);

        if (f >= 0) {
            fp.getStyleClass().add("flowpane-myfp");
            fp.setId(field.tostr(f));

            fp.setOnMousePressed((MouseEvent me) -> {
                if (!me.isConsumed()) {
                    me.consume();
                    if (curLine != -1) {
                        unmark(curLine, "selline");
                    }
                    curLine = f;
                    markline(curLine, "selline");
                }
            });

        }
        return fp;
    }

    /**
     * Same as createfp, but the selection is kept in curLine2 and drawn on the pending list grid.
     */
    private FlowPane createfp2(int f, Node n) {

        FlowPane fp = new FlowPane(n);

        if (f >= 0) {
            fp.getStyleClass().add("flowpane-myfp");
            fp.setId(field.tostr(f));

            fp.setOnMousePressed((MouseEvent me) -> {
                if (!me.isConsumed()) {
                    me.consume();
                    if (curLine2 != -1) {
                        unmark2(curLine2, "selline");
                    }
                    curLine2 = f;
                    markline2(curLine2, "selline");
                }
            });

        }
        return fp;
    }

    /**
     * Same as createfp, but the selection is kept in curLine3 and drawn on the history grid.
     */
    private FlowPane createfp3(int f, Node n) {

        FlowPane fp = new FlowPane(n);

        if (f >= 0) {
            fp.getStyleClass().add("flowpane-myfp");
            fp.setId(field.tostr(f));

            fp.setOnMousePressed((MouseEvent me) -> {
                if (!me.isConsumed()) {
                    me.consume();
                    if (curLine3 != -1) {
                        unmark3(curLine3, "selline");
                    }
                    curLine3 = f;
                    markline3(curLine3, "selline");
                }
            });

        }
        return fp;
    }

    private int getRowCount(GridPane pane) {
        int numRows = pane.getRowConstraints().size();
        for (int i = 0; i < pane.getChildren().size(); i++) {
            Node child = pane.getChildren().get(i);
            if (child.isManaged()) {
                Integer rowIndex = GridPane.getRowIndex(child);
                if (rowIndex != null) {
                    numRows = Math.max(numRows, rowIndex + 1);
                }
            }
        }
        return numRows;
    }

    /**
     * Lists samples that are checked in, have an empty or null manifiesto and a referir above 1,
     * narrowed to the chosen destination when destino is not -1. The header is row 0, and each
     * listed sample takes the next row f as its id. Samples already in muestras are skipped, so
     * they do not take up a row number.
     */
    private void loadPendientes() {
        String condi = "(isnull(manifiesto) or manifiesto='') and referir>1 and checkin='s'";
        if (destino != -1) {
            condi += " and referir=" + destino;
        }

        pendiente.getChildren().clear();
        int f = 0;
        pendiente.add(createfp(-1, new Label("POR ENVIAR")), 0, f);
        f++;

        iors rs = m.getIODB();
        rs.sqlselect("Select * from iol_ordenesmuestras where " + condi + " order by num_muestra");
        while (!rs.eof) {

            String numero = rs.get("num_muestra");
            Label l = new Label(rs.get("orden") + " / " + numero);
            l.setId(numero);
            boolean found = false;
            for (int x = 0; x < muestras.size() && !found; x++) {
                found = numero.equals(muestras.get(x).num_muestra);
            }
            if (!found) {
                pendiente.add(createfp2(f, l), 0, f);
                f++;
            }
            rs.movenext();
        }
        rs.close();
    }

    /**
     * Shows manifests dated on or after 15 days before today. The yyyy-MM-dd string compares
     * correctly as text against the first 10 characters of fecha. The grid is rebuilt from
     * scratch, so the history selection goes back to -1.
     */
    private void loadHistorico() {

        dfield df = new dfield();
        String fecha = df.GetFecha("yyyy-MM-dd");

        fecha = df.date_substract(fecha, 15);

        his_mani.getChildren().clear();
        curLine3 = -1;

        int f = 0;
        // Header cells use createfp with -1, so they carry no id and cannot be selected. Data rows
        // start at row 1, and each row adds exactly five cells.
        his_mani.add(createfp(-1, new Label("Numero")), 0, f);
        his_mani.add(createfp(-1, new Label("Fecha")), 1, f);
        his_mani.add(createfp(-1, new Label("Mensajero")), 2, f);
        his_mani.add(createfp(-1, new Label("Destino")), 3, f);
        his_mani.add(createfp(-1, new Label("Cantidad")), 4, f);
        f++;

        iors rs = m.getIODB();
        rs.sqlselect("Select * from iol_manifiestos where left(fecha,10)>='" + fecha + "' order by fecha desc");
        while (!rs.eof) {
            his_mani.add(createfp3(f, new Label(rs.get("numero"))), 0, f);
            his_mani.add(createfp3(f, new Label(dfield.xrecToAny(rs.get("fecha"), "dd/MM/yyyy HH:mm:ss"))), 1, f);
            his_mani.add(createfp3(f, new Label(rs.get("mensajeroid"))), 2, f);
            his_mani.add(createfp3(f, new Label(rs.get("iddestino"))), 3, f);
            his_mani.add(createfp3(f, new Label(rs.get("cantidad"))), 4, f);
            rs.movenext();
            f++;
        }
        rs.close();

    }

    /**
     * Redraws mani from muestras: element x goes on grid row x+1 and its cells carry id x. The
     * rows are replaced, so the selection is reset to -1.
     */
    private void despliMuestras() {
        mani.getChildren().clear();
        curLine = -1;
        int f = 0;
        mani.add(createfp(-1, new Label("Muestra")), 0, f);
        mani.add(createfp(-1, new Label("Orden")), 1, f);
        mani.add(createfp(-1, new Label("Paciente")), 2, f);
        mani.add(createfp(-1, new Label("Descripcion")), 3, f);
        f++;
        for (int x = 0; x < muestras.size(); x++) {
            mani.add(createfp(x, new Label(muestras.get(x).num_muestra)), 0, f);
            mani.add(createfp(x, new Label(muestras.get(x).orden)), 1, f);
            mani.add(createfp(x, new Label(muestras.get(x).paciente)), 2, f);
            mani.add(createfp(x, new Label(muestras.get(x).descripMuestra)), 3, f);
            f++;
        }
    }

    /**
     * Since curLine is an index into muestras, it is removed directly. Redrawing the pending list
     * afterwards shows the removed sample there again.
     */
    private void quitar() {
        if (curLine >= 0) {
            muestras.remove(curLine);
            despliMuestras();
            loadPendientes();
        }
    }

    /**
     * Hands the destination, the collected samples and the courier text to eti_manifiesto.create.
     * It then empties the manifest grid and the list, and reloads the history so the new manifest
     * appears there.
     */
    private void salvar() {

        eti_manifiesto em = new eti_manifiesto(m);
        em.create(destino, muestras, mensajero.getText());

        mani.getChildren().clear();
        curLine = -1;
        loadHistorico();
        muestras.clear();

    }

    private String getGridDato(GridPane gp, int line, int numcols, int col) {
        int posi = line * numcols + col;
        FlowPane fp = (FlowPane) gp.getChildren().get(posi);
        Label l = (Label) fp.getChildren().get(0);
        return l.getText();
    }

    /**
     * Needs a selected history row. The first two characters of the chosen folder's path are used
     * as the drive, so "E:\\x" gives "E:". The manifest is then written to
     * E:\\iolab_manifiestos\\<destino>_<numero>.xml.
     */
    private void usb() {
        if (curLine3 < 0) {
            his_info("DEBE SELECCIONAR LINEA");
            return;
        }
        DirectoryChooser fileChooser = new DirectoryChooser();
        fileChooser.setTitle("Indique llave usb");
        File wp = fileChooser.showDialog(this);
        if (wp != null) {
            String drive = wp.getAbsolutePath().substring(0, 2);
            String path = drive + "\\iolab_manifiestos";
            m.env.MkDir(path);
            String numero = getGridDato(his_mani, curLine3, 5, 0);
            // This local destino is the text in the Destino column and hides the field of the same
            // name.
            String destino = getGridDato(his_mani, curLine3, 5, 3);
            path += "\\" + destino + "_" + numero + ".xml";

            iors rs = m.getIODB();
            rs.sqlselect("Select * from iol_manifiestos where numero='" + numero + "'");
            String conte = rs.get("contenido");
            rs.close();

            File ff = new File(path);
            // Any earlier file of the same name is deleted before the content is written.
            if (ff.exists()) {
                ff.delete();
            }
            m.env.file_put_contents(path, conte);
            his_info("Copiado");
        }
    }

    /**
     * Reads the chosen manifest's destination, the branch and the courier, plus its stored XML
     * content. It then fills the "ordenes" section of the check_out_firma.html template and sends
     * the result to reportAsist as direct output.
     */
    private void imprimir() {
        if (curLine3 < 0) {
            his_info("Debe seleccionar linea");
            return;
        }
        String numero = getGridDato(his_mani, curLine3, 5, 0);
        String destino = getGridDato(his_mani, curLine3, 5, 3);
        iors rs = m.getIODB();
        rs.sqlselect("Select * from iol_referir where id=" + destino);
        String ddestino = rs.get("descrip");
        rs.sqlselect("Select * from iol_sucursales where numero='" + m.env.getSucursal_number() + "'");
        String dsucursal = rs.get("descripcion");
        rs.sqlselect("Select * from iol_manifiestos where numero='" + numero + "'");
        String mensajero = rs.get("mensajeroid");
        String conte = rs.get("contenido");

        // The stored content is parsed, and the parser is then pointed at its inner infoEtiquetas
        // element, which holds the etiqueta entries.
        myxml xml = new myxml();
        xml.set(conte);
        conte = xml.get("infoEtiquetas");
        xml.set(conte);

        htable h = new htable(m);
        h.loadmac("check_out_firma.html", "ordenes");

        h.replace("_ddestino_", ddestino);
        h.replace("_dsucursal_", dsucursal);
        h.replace("_mensajero_", mensajero);
        h.replace("_style_", m.env.file_get_resource("/images/reporte2.css"));

        h.handreport();

        myxml xml2 = new myxml();
        myxml xml3 = new myxml();

        // For each etiqueta, the order is looked up from the sample number, the patient from the
        // order, and the name of each servicio code. The single rs is reused for every query and
        // closed once after the loop.
        xml.foreach("etiqueta");
        int cnt = 0;
        while (xml.hasnext()) {
            String eti = xml.getnext();
            xml2.set(eti);
            String num_muestra = xml2.get("num_muestra");
            String descripMuestra = xml2.get("descripMuestra");
            rs.sqlselect("Select * from iol_ordenesmuestras where num_muestra='" + num_muestra + "'");
            String orden = rs.get("orden");
            rs.sqlselect("Select paciente from iol_ordenes where numero='" + orden + "'");
            String paciente = rs.get("paciente");
            xml2.foreach("servicio");
            String pruebasARealizar = "";
            while (xml2.hasnext()) {
                String servi = xml2.getnext();
                xml3.set(servi);
                String codser = xml3.get("codser");
                rs.sqlselect("Select * from iol_servicios where codser='" + codser + "'");
                String descrip = rs.get("descrip");
                // Test names are joined so that codes A and B give "A\n,B\n": a comma goes before
                // each name after the first, and a newline after every name.
                if (!pruebasARealizar.isEmpty()) {
                    pruebasARealizar += ",";
                }
                pruebasARealizar += descrip + "\n";
            }

            h.bl();
            h.d(orden);
            h.d(paciente);
            h.d(descripMuestra);
            h.d(pruebasARealizar);
            h.el();
            cnt++;

        }
        rs.close();

        h.setmacline(2);
        h.bl();
        h.d(cnt);
        h.el();

        h.setmacline(1);
        h.bl();
        h.el();

        reportAsist ra = new reportAsist(m);
        ra.startReport();
        ra.setdirect(true);
        ra.setBodyHtml(h.get());
        ra.endReport();
        ra.go();
    }

    /**
     * Runs the action named by msg; a string that matches none of the four commands does nothing.
     */
    protected void process(String msg) {
        if (msg.equals("quitar")) {
            quitar();
            return;
        }
        if (msg.equals("salvar")) {
            salvar();
            return;
        }
        if (msg.equals("usb")) {
            usb();
            return;
        }
        if (msg.equals("imprimir")) {
            imprimir();
            return;
        }

    }
}
