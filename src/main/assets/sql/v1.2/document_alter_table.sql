alter table document add column workorder TEXT
