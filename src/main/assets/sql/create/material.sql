CREATE TABLE material (
	material_id INTEGER PRIMARY KEY AUTOINCREMENT,
	number TEXT,
	ean TEXT,
	description TEXT,
	quantityunit TEXT,
	singleuse INTEGER,
	client_id INTEGER,
	isonline INTEGER,
	internalquantityunit TEXT
)
