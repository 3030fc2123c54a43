alter table document add column isinvoiced INTEGER
