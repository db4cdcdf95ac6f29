-- Tables of the sample labels, check-in, check-out and local service control.
DROP TABLE IF EXISTS iol_ordenes, iol_ordenesdetalle, iol_ordenesmuestras, iol_servicios, iol_serctrlocal, iol_muestras1, iol_referir, iol_maquinas, iol_maquinas3, iol_set2, iol_manifiestos, iol_sucursales;

CREATE TABLE iol_ordenes (
  id INT AUTO_INCREMENT PRIMARY KEY,
  numero VARCHAR(20) NOT NULL,
  paciente VARCHAR(100) NOT NULL DEFAULT '',
  fecingreso DATETIME NOT NULL,
  estado VARCHAR(20) NOT NULL DEFAULT '',
  edad VARCHAR(20) NOT NULL DEFAULT '',
  genero VARCHAR(1) NOT NULL DEFAULT '',
  codproce VARCHAR(10) NOT NULL DEFAULT '',
  urgente INT NOT NULL DEFAULT 3,
  descrip VARCHAR(100) NOT NULL DEFAULT '',
  KEY (numero)
);

CREATE TABLE iol_ordenesdetalle (
  id INT AUTO_INCREMENT PRIMARY KEY,
  numero VARCHAR(20) NOT NULL,
  codser VARCHAR(20) NOT NULL,
  formato INT NOT NULL DEFAULT 0,
  mpresente VARCHAR(2) NOT NULL DEFAULT 'No',
  KEY (numero)
);

CREATE TABLE iol_ordenesmuestras (
  id INT AUTO_INCREMENT PRIMARY KEY,
  num_muestra VARCHAR(20) NOT NULL,
  orden VARCHAR(20) NOT NULL,
  referir INT NOT NULL DEFAULT 1,
  etiqueta LONGTEXT NOT NULL,
  checkin VARCHAR(1) NOT NULL DEFAULT 'n',
  manifiesto VARCHAR(20) NOT NULL DEFAULT '',
  UNIQUE KEY (num_muestra),
  KEY (orden)
);

CREATE TABLE iol_servicios (
  id INT AUTO_INCREMENT PRIMARY KEY,
  codser VARCHAR(20) NOT NULL,
  descrip VARCHAR(100) NOT NULL DEFAULT '',
  extraxml TEXT NOT NULL,
  referir INT NOT NULL DEFAULT 1,
  sync VARCHAR(1) NOT NULL DEFAULT 's',
  UNIQUE KEY (codser)
);

CREATE TABLE iol_serctrlocal (
  id INT AUTO_INCREMENT PRIMARY KEY,
  codser VARCHAR(20) NOT NULL,
  sucursal VARCHAR(10) NOT NULL DEFAULT '',
  etiquetas VARCHAR(100) NOT NULL DEFAULT '',
  referir INT NOT NULL DEFAULT 0
);

CREATE TABLE iol_muestras1 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  descrip VARCHAR(100) NOT NULL DEFAULT ''
);

CREATE TABLE iol_referir (
  id INT AUTO_INCREMENT PRIMARY KEY,
  descrip VARCHAR(100) NOT NULL DEFAULT '',
  sucursal VARCHAR(10) NOT NULL DEFAULT ''
);

CREATE TABLE iol_maquinas (
  id INT AUTO_INCREMENT PRIMARY KEY,
  descripcion VARCHAR(100) NOT NULL DEFAULT '',
  sucursal INT NOT NULL DEFAULT 0
);

CREATE TABLE iol_maquinas3 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  idp INT NOT NULL,
  codser VARCHAR(20) NOT NULL
);

CREATE TABLE iol_set2 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  idp INT NOT NULL,
  descri VARCHAR(100) NOT NULL DEFAULT '',
  oldidx INT NOT NULL DEFAULT 0,
  orden INT NOT NULL DEFAULT 0
);

CREATE TABLE iol_manifiestos (
  id INT AUTO_INCREMENT PRIMARY KEY,
  numero VARCHAR(20) NOT NULL,
  mensajeroid VARCHAR(100) NOT NULL DEFAULT '',
  fecha DATETIME NOT NULL,
  iddestino INT NOT NULL,
  contenido LONGTEXT NOT NULL,
  cantidad INT NOT NULL DEFAULT 0,
  KEY (numero)
);

CREATE TABLE iol_sucursales (
  id INT AUTO_INCREMENT PRIMARY KEY,
  numero VARCHAR(10) NOT NULL,
  descripcion VARCHAR(100) NOT NULL DEFAULT ''
);
