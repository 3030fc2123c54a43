alter table document add column customername2 TEXT
