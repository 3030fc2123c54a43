alter table material add column internalquantityunit TEXT
