/*
 * Sets no content of its own; LoginActivity opens it after a valid key.
 */
package com.example.uchiaapp

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
