CREATE TABLE booking_material (
	booking_material_id INTEGER PRIMARY KEY AUTOINCREMENT,
	booking_id INTEGER REFERENCES booking(booking_id) ON DELETE CASCADE,
	material_id INTEGER,
	quantity REAL,
	client_id INTEGER
)
