-- Game content, version 1. SQLite.java splits this file on every semicolon and strips
-- line comments, so no semicolon may stand inside a text value or a comment.

-- Groups 1 to 8 as GameStore numbers them, with their starting popularity and strength (0 to 9).
CREATE TABLE dictator_groups (
	group_id INTEGER PRIMARY KEY,
	group_textid TEXT NOT NULL,
	group_popularity INTEGER NOT NULL,
	group_strength INTEGER NOT NULL
);

-- Category 0 is a petition heard in the audience, 1 to 5 the executive's categories.
-- choice_repeatable is the text 'true' or 'false' (read with Boolean.valueOf).
-- choice_rule_id 0 is always offered, 2, 3 and 4 only with that custom rule.
-- choice_id is the rowid, so petitions 1 to N are listed in id order.
CREATE TABLE dictator_choices (
	choice_id INTEGER PRIMARY KEY,
	choice_textid TEXT NOT NULL,
	choice_group_id INTEGER NOT NULL DEFAULT 0,
	choice_choicecategory_id INTEGER NOT NULL,
	choice_repeatable TEXT NOT NULL DEFAULT 'false',
	choice_rule_id INTEGER NOT NULL DEFAULT 0
);

-- Category 0 plain, 1 invasion, 2 assassination, 3 sanction.
-- event_minpop 0 always fires, below zero fires while the group's popularity is at most its
-- absolute value, above zero while it is at least that much (both with strength of event_minstr).
CREATE TABLE dictator_events (
	event_id INTEGER PRIMARY KEY,
	event_textid TEXT NOT NULL,
	event_group_id INTEGER NOT NULL,
	event_minpop INTEGER NOT NULL DEFAULT 0,
	event_minstr INTEGER NOT NULL DEFAULT 0,
	event_category INTEGER NOT NULL DEFAULT 0,
	event_rule_id INTEGER NOT NULL DEFAULT 0,
	event_probability INTEGER NOT NULL DEFAULT 5
);

-- Format arguments of a choice or an event text, by position: each is a string name.
CREATE TABLE dictator_labels (
	label_textid TEXT NOT NULL,
	label_choice_id INTEGER,
	label_event_id INTEGER,
	label_maskid INTEGER NOT NULL DEFAULT 1
);

-- Type 1 popularity, 2 strength (of consiquence_group_id), 3 capital, 4 monthly costs.
CREATE TABLE dictator_consiquences (
	consiquence_type INTEGER NOT NULL,
	consiquence_group_id INTEGER NOT NULL DEFAULT 0,
	consiquence_value INTEGER NOT NULL,
	consiquence_choice_id INTEGER,
	consiquence_event_id INTEGER
);

INSERT INTO dictator_groups (group_id, group_textid, group_popularity, group_strength) VALUES
	(1, 'lbl_army', 6, 6),
	(2, 'lbl_peasants', 4, 2),
	(3, 'lbl_landowners', 6, 4),
	(4, 'lbl_guerillas', 1, 3),
	(5, 'lbl_leftotans', 3, 5),
	(6, 'lbl_spolice', 6, 4),
	(7, 'lbl_russians', 4, 9),
	(8, 'lbl_americans', 5, 0);

-- Petitions, ids 1 to 8 without gaps.
INSERT INTO dictator_choices (choice_id, choice_textid, choice_group_id, choice_choicecategory_id) VALUES
	(1, 'petition_01', 1, 0),
	(2, 'petition_02', 2, 0),
	(3, 'petition_03', 3, 0),
	(4, 'petition_04', 2, 0),
	(5, 'petition_05', 6, 0),
	(6, 'petition_06', 5, 0),
	(7, 'petition_07', 1, 0),
	(8, 'petition_08', 4, 0);

-- Decisions: 1 army and police, 2 economy, 3 public works, 4 foreign affairs, 5 personal affairs.
INSERT INTO dictator_choices (choice_id, choice_textid, choice_group_id, choice_choicecategory_id, choice_repeatable, choice_rule_id) VALUES
	(20, 'decision_20', 0, 1, 'false', 0),
	(21, 'decision_21', 0, 1, 'true', 0),
	(34, 'decision_34', 0, 1, 'false', 0),
	(22, 'decision_22', 0, 2, 'true', 0),
	(23, 'decision_23', 0, 2, 'false', 3),
	(24, 'decision_24', 0, 2, 'false', 4),
	(25, 'decision_25', 0, 3, 'false', 0),
	(26, 'decision_26', 0, 3, 'true', 0),
	(27, 'decision_27', 0, 4, 'false', 0),
	(28, 'decision_28', 0, 4, 'false', 0),
	(37, 'decision_aid', 0, 4, 'false', 0),
	(38, 'decision_aid', 0, 4, 'false', 0),
	(35, 'decision_35', 0, 5, 'false', 0),
	(36, 'decision_36', 0, 5, 'true', 0),
	(44, 'decision_44', 0, 5, 'true', 2);

-- Events. 13 and 15 impose sanctions, 14 and 16 lift them (Russians 7, Americans 8).
INSERT INTO dictator_events (event_id, event_textid, event_group_id, event_minpop, event_minstr, event_category, event_rule_id, event_probability) VALUES
	(1, 'event_01', 2, 0, 0, 0, 0, 9),
	(2, 'event_02', 1, -3, 5, 0, 0, 6),
	(3, 'event_03', 3, 7, 3, 0, 0, 5),
	(4, 'event_04', 5, -3, 5, 1, 0, 3),
	(5, 'event_05', 4, -2, 4, 2, 0, 4),
	(6, 'event_06', 1, -1, 6, 2, 0, 2),
	(7, 'event_07', 3, 0, 0, 0, 3, 4),
	(8, 'event_08', 7, 0, 0, 0, 0, 0),
	(13, 'event_embargo_on', 7, -3, 0, 3, 4, 5),
	(14, 'event_embargo_off', 7, 5, 0, 3, 4, 5),
	(15, 'event_embargo_on', 8, -3, 0, 3, 4, 5),
	(16, 'event_embargo_off', 8, 5, 0, 3, 4, 5);

INSERT INTO dictator_labels (label_textid, label_choice_id, label_event_id, label_maskid) VALUES
	('label_trucks', 1, NULL, 1),
	('label_sanmiro', 2, NULL, 1),
	('lbl_landowners', 2, NULL, 2),
	('label_ribera', 3, NULL, 1),
	('label_ministers', 5, NULL, 1),
	('lbl_guerillas', 6, NULL, 1),
	('label_fortress', 8, NULL, 1),
	('label_harbour', 21, NULL, 1),
	('lbl_landowners', 22, NULL, 1),
	('label_coffee', 24, NULL, 1),
	('label_capital', 25, NULL, 1),
	('label_sanmiro', 25, NULL, 2),
	('lbl_russians', 27, NULL, 1),
	('lbl_americans', 28, NULL, 1),
	('lbl_russians', 37, NULL, 1),
	('lbl_americans', 38, NULL, 1),
	('label_ribera', NULL, 1, 1),
	('label_capital', NULL, 2, 1),
	('label_ortega', NULL, 3, 1),
	('label_vallejo', NULL, 3, 2),
	('lbl_leftotans', NULL, 4, 1),
	('label_coffee', NULL, 7, 1),
	('lbl_russians', NULL, 13, 1),
	('lbl_russians', NULL, 14, 1),
	('lbl_americans', NULL, 15, 1),
	('lbl_americans', NULL, 16, 1);

-- Petition consequences: 1 costs money, 3 pays, 4 raises the monthly costs, 7 lowers them.
INSERT INTO dictator_consiquences (consiquence_type, consiquence_group_id, consiquence_value, consiquence_choice_id) VALUES
	(1, 1, 2, 1), (2, 1, 1, 1), (1, 2, -1, 1), (3, 0, -50000, 1),
	(1, 2, 2, 2), (1, 3, -2, 2), (2, 3, -1, 2),
	(1, 3, 2, 3), (1, 2, -2, 3), (2, 4, 1, 3), (3, 0, 70000, 3),
	(1, 2, 2, 4), (4, 0, 3000, 4),
	(1, 6, 2, 5), (2, 6, 1, 5), (1, 1, -1, 5),
	(1, 5, 2, 6), (1, 4, -2, 6), (2, 4, -1, 6),
	(1, 1, 1, 7), (2, 1, 1, 7), (1, 3, -1, 7), (4, 0, -4000, 7),
	(1, 4, 3, 8), (1, 1, -2, 8), (1, 6, -1, 8), (2, 4, 1, 8);

-- Decision consequences. 36 and 44 carry a capital row of 0: the code works out the amount.
-- 34 and 35 get their own effect from the code, 37 and 38 have none (aid).
INSERT INTO dictator_consiquences (consiquence_type, consiquence_group_id, consiquence_value, consiquence_choice_id) VALUES
	(1, 1, 2, 20), (2, 1, 1, 20), (4, 0, 4000, 20),
	(1, 6, 1, 21), (2, 6, 2, 21), (4, 0, 3000, 21),
	(1, 1, -1, 34), (3, 0, -60000, 34),
	(1, 3, -2, 22), (1, 2, -1, 22), (3, 0, 120000, 22),
	(1, 2, -1, 23), (3, 0, 150000, 23), (4, 0, 5000, 23),
	(1, 7, -1, 24), (1, 8, -1, 24), (3, 0, 80000, 24),
	(1, 2, 1, 25), (1, 3, 1, 25), (3, 0, -90000, 25), (4, 0, -2000, 25),
	(1, 2, 2, 26), (1, 3, -1, 26), (3, 0, -40000, 26),
	(1, 7, 2, 27), (1, 8, -2, 27), (2, 1, 1, 27),
	(1, 8, 2, 28), (1, 7, -1, 28), (3, 0, 30000, 28),
	(3, 0, -80000, 35),
	(3, 0, 0, 36),
	(3, 0, 0, 44);

INSERT INTO dictator_consiquences (consiquence_type, consiquence_group_id, consiquence_value, consiquence_event_id) VALUES
	(1, 2, 1, 1), (3, 0, 25000, 1),
	(2, 1, -1, 2), (2, 4, 1, 2),
	(1, 2, 1, 3), (4, 0, -2000, 3),
	(2, 5, 1, 4),
	(1, 4, 1, 5),
	(3, 0, -40000, 7), (4, 0, 2000, 7),
	(3, 0, 10000, 8),
	(4, 0, 5000, 13),
	(4, 0, -5000, 14),
	(4, 0, 5000, 15),
	(4, 0, -5000, 16);
