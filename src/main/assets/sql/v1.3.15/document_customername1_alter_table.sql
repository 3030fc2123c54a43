alter table document add column customername1 TEXT
