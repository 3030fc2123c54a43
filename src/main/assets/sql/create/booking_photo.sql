CREATE TABLE booking_photo (
	booking_photo_id INTEGER PRIMARY KEY AUTOINCREMENT,
	booking_id INTEGER REFERENCES booking(booking_id) ON DELETE CASCADE,
	filename TEXT,
	description TEXT,
	uuid TEXT,
	client_id INTEGER,
	uploaded INTEGER
)
