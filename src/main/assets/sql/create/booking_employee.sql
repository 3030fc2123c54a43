CREATE TABLE booking_employee (
	booking_employee_id INTEGER PRIMARY KEY AUTOINCREMENT,
	booking_id INTEGER REFERENCES booking(booking_id) ON DELETE CASCADE,
	employee_id INTEGER,
	client_id INTEGER
)
