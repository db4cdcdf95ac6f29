-- Example data, loaded after schema.sql: two branches, sample types, services and two orders.
INSERT INTO iol_sucursales (id, numero, descripcion) VALUES (1, '01', 'Sucursal Central'), (2, '02', 'Sucursal Norte');
INSERT INTO iol_referir (id, descrip, sucursal) VALUES (1, 'No se refiere', ''), (2, 'Central', '01'), (3, 'Norte', '02');
INSERT INTO iol_muestras1 (id, descrip) VALUES (1, 'Suero'), (2, 'Sangre total EDTA'), (3, 'Orina');
INSERT INTO iol_servicios (codser, descrip, extraxml, referir) VALUES
 ('GLU', 'Glucosa', '<muestras><referir>1</referir><etiquetas>1</etiquetas></muestras>', 1),
 ('COL', 'Colesterol', '<muestras><referir>1</referir><etiquetas>1</etiquetas></muestras>', 1),
 ('HEM', 'Hemograma', '<muestras><referir>1</referir><etiquetas>2</etiquetas></muestras>', 1),
 ('TSH', 'Hormona TSH', '<muestras><referir>3</referir><etiquetas>1</etiquetas></muestras>', 3),
 ('EGO', 'Examen de orina', '<muestras><referir>1</referir><etiquetas>3</etiquetas></muestras>', 1);
-- At branch 01 the urine test takes two containers.
INSERT INTO iol_serctrlocal (codser, sucursal, etiquetas, referir) VALUES ('EGO', '01', '3,3', 0);
INSERT INTO iol_maquinas (id, descripcion, sucursal) VALUES (1, 'Analizador quimico A1', 1);
INSERT INTO iol_maquinas3 (idp, codser) VALUES (1, 'GLU'), (1, 'COL');
INSERT INTO iol_set2 (idp, descri, oldidx, orden) VALUES (5, 'Glucosa basal', 4, 1), (5, 'Glucosa postprandial', 5, 2);
INSERT INTO iol_ordenes (numero, paciente, fecingreso, estado, edad, genero, codproce, urgente, descrip) VALUES
 ('1001', 'Ana Perez', '2026-12-24 08:00:00', 'Pendiente', '34', 'F', '1', 3, 'Consulta externa'),
 ('1002', 'Luis Gomez', '2026-12-24 08:30:00', 'Pendiente', '61', 'M', '1', 1, 'Emergencia');
INSERT INTO iol_ordenesdetalle (numero, codser, formato) VALUES
 ('1001', 'GLU', 5), ('1001', 'COL', 0), ('1001', 'HEM', 0), ('1001', 'TSH', 0),
 ('1002', 'EGO', 0), ('1002', 'GLU', 5);
